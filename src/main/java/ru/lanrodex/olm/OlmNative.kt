/*
 * Declares JNI bindings into the native library voices_olm for accounts, sessions, SHA-256,
 * AES-GCM, random bytes and P-256 derivation. Accounts and sessions live on the native side and
 * are referred to by Int ids from accountNew, the fromPickle calls and
 * accountCreateOutboundSession. Those ids are passed to the other calls and released with
 * accountFree or sessionFree.
 */
package ru.lanrodex.olm

object OlmNative {
  /**
   * The library loads when the object first initializes, before any external method runs.
   */
  init {
    System.loadLibrary("voices_olm")
  }

  @JvmStatic external fun accountNew(): Int
  @JvmStatic external fun accountFromPickle(pickle: String, key: ByteArray): Int
  @JvmStatic external fun accountPickle(id: Int, key: ByteArray): String
  @JvmStatic external fun accountFree(id: Int)
  @JvmStatic external fun accountCurve25519Key(id: Int): String
  @JvmStatic external fun accountEd25519Key(id: Int): String
  @JvmStatic external fun accountGenerateOneTimeKey(id: Int): String
  @JvmStatic external fun accountCreateOutboundSession(id: Int, identityKey: String, oneTimeKey: String): Int
  @JvmStatic external fun accountCreateInboundSession(id: Int, identityKey: String, messageType: Int, ciphertext: String): ByteArray

  @JvmStatic external fun sessionFromPickle(pickle: String, key: ByteArray): Int
  @JvmStatic external fun sessionPickle(id: Int, key: ByteArray): String
  @JvmStatic external fun sessionFree(id: Int)
  @JvmStatic external fun sessionEncrypt(id: Int, plaintext: ByteArray): String?
  @JvmStatic external fun sessionDecrypt(id: Int, messageType: Int, ciphertext: String): ByteArray
  @JvmStatic external fun sessionId(id: Int): String

  @JvmStatic external fun sha256(data: ByteArray): ByteArray
  @JvmStatic external fun aesGcmEncrypt(key: ByteArray, iv: ByteArray, plaintext: ByteArray): ByteArray?
  @JvmStatic external fun aesGcmDecrypt(key: ByteArray, iv: ByteArray, ciphertext: ByteArray): ByteArray
  @JvmStatic external fun randomBytes(length: Int): ByteArray
  @JvmStatic external fun p256Generate(): ByteArray
  @JvmStatic external fun p256Derive(privateKey: ByteArray, peerPublic: ByteArray, salt: ByteArray, info: ByteArray): ByteArray?
}
