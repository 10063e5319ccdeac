/*
 * Registers a native Expo module named VoicesOlm whose every entry point only forwards its
 * JavaScript arguments to AccountFunctions, SessionFunctions, CryptoFunctions or FileFunctions and
 * returns their result unchanged. Accounts and sessions cross the bridge as Int values, so
 * JavaScript holds numbers that it passes back into later calls rather than the objects
 * themselves. Entries declared with Function run synchronously on the calling JavaScript thread.
 * Entries declared with AsyncFunction return a promise to JavaScript, which suits the hashing,
 * cipher, file and network work.
 */
package unnamed

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class OlmModule : Module() {
    override fun definition() = ModuleDefinition {
        // Name is the key under which JavaScript looks the module up, so changing it breaks every
        // caller that requires VoicesOlm.
        Name("VoicesOlm")

        // Synchronous account, session and key functions
        Function("accountNew") { ->
            AccountFunctions.accountNew()
        }
        // The parameter order in each lambda is the order JavaScript must pass its arguments in,
        // and Expo converts each positional argument to the declared Kotlin type before the call.
        Function("accountFromPickle") { pickle: String, key: ByteArray ->
            AccountFunctions.accountFromPickle(pickle, key)
        }
        Function("accountPickle") { account: Int, key: ByteArray ->
            AccountFunctions.accountPickle(account, key)
        }
        Function("accountCurve25519Key") { account: Int ->
            AccountFunctions.accountCurve25519Key(account)
        }
        Function("accountEd25519Key") { account: Int ->
            AccountFunctions.accountEd25519Key(account)
        }
        Function("accountGenerateOneTimeKey") { account: Int ->
            AccountFunctions.accountGenerateOneTimeKey(account)
        }
        Function("accountCreateOutboundSession") { account: Int, identityKey: String, oneTimeKey: String ->
            AccountFunctions.accountCreateOutboundSession(account, identityKey, oneTimeKey)
        }
        Function("accountCreateInboundSession") { account: Int, identityKey: String, messageType: Int, message: String ->
            AccountFunctions.accountCreateInboundSession(account, identityKey, messageType, message)
        }
        Function("accountFree") { account: Int ->
            AccountFunctions.accountFree(account)
        }
        Function("sessionFromPickle") { pickle: String, key: ByteArray ->
            SessionFunctions.sessionFromPickle(pickle, key)
        }
        Function("sessionPickle") { session: Int, key: ByteArray ->
            SessionFunctions.sessionPickle(session, key)
        }
        Function("sessionId") { session: Int ->
            SessionFunctions.sessionId(session)
        }
        Function("sessionEncrypt") { session: Int, plaintext: ByteArray ->
            SessionFunctions.sessionEncrypt(session, plaintext)
        }
        Function("sessionDecrypt") { session: Int, messageType: Int, ciphertext: String ->
            SessionFunctions.sessionDecrypt(session, messageType, ciphertext)
        }
        Function("sessionFree") { session: Int ->
            SessionFunctions.sessionFree(session)
        }
        Function("randomBytes") { length: Int ->
            CryptoFunctions.randomBytes(length)
        }
        Function("p256Generate") { ->
            CryptoFunctions.p256Generate()
        }
        Function("p256Derive") { privateKey: ByteArray, publicKey: ByteArray, salt: ByteArray, info: ByteArray ->
            CryptoFunctions.p256Derive(privateKey, publicKey, salt, info)
        }

        // Asynchronous hashing, cipher, record and file functions
        AsyncFunction("sha256") { data: ByteArray ->
            CryptoFunctions.sha256(data)
        }
        AsyncFunction("aesGcmEncrypt") { key: ByteArray, iv: ByteArray, plaintext: ByteArray ->
            CryptoFunctions.aesGcmEncrypt(key, iv, plaintext)
        }
        AsyncFunction("aesGcmDecrypt") { key: ByteArray, iv: ByteArray, ciphertext: ByteArray ->
            CryptoFunctions.aesGcmDecrypt(key, iv, ciphertext)
        }
        AsyncFunction("openRecords") { path: String, key: ByteArray ->
            FileFunctions.openRecords(path, key)
        }
        AsyncFunction("writeRecord") { path: String, recordId: String, key: ByteArray, value: String ->
            FileFunctions.writeRecord(path, recordId, key, value)
        }
        // Unlike the other entries, sealFile also receives this module instance, so FileFunctions
        // can reach what the module exposes, while the other file functions get only plain values.
        AsyncFunction("sealFile") { source: String, destination: String, name: String, key: ByteArray, mimeType: String ->
            FileFunctions.sealFile(this@OlmModule, source, destination, name, key, mimeType)
        }
        // openFile takes the key, iv, hash and tag as separate byte arrays and passes them
        // straight through with the source and destination paths and the MIME type.
        AsyncFunction("openFile") { source: String, key: ByteArray, iv: ByteArray, hash: ByteArray, destination: String, mimeType: String, tag: ByteArray ->
            FileFunctions.openFile(source, key, iv, hash, destination, mimeType, tag)
        }
        AsyncFunction("exposeFile") { source: String, destination: String, key: ByteArray, mimeType: String ->
            FileFunctions.exposeFile(source, destination, key, mimeType)
        }
        // offset and length are declared as Double to match JavaScript numbers, and FileFunctions
        // receives them without any conversion to an integer type here.
        AsyncFunction("uploadPart") { url: String, headers: Map<String, Any?>, path: String, offset: Double, length: Double ->
            FileFunctions.uploadPart(url, headers, path, offset, length)
        }
        AsyncFunction("downloadFile") { url: String, headers: Map<String, Any?>, path: String ->
            FileFunctions.downloadFile(url, headers, path)
        }
    }
}
