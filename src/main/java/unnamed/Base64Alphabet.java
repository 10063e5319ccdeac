/*
 * Holds the UTF-8 bytes of the standard Base64 alphabet, the 64 characters ending in + and /,
 * built once when the class loads.
 */
package unnamed;

public abstract class Base64Alphabet {
    public static final byte[] alphabet;

    static {
        ByteStrings byteStrings = ByteStrings.INSTANCE;
        alphabet = ByteStringFactory.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ByteStringFactory.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
