package unnamed;

/**
 * Turns bytes received from a server into text.
 */
public final class ByteDecoder {

    public static String decode(byte[] bytes, int offset, int length, boolean utf8) throws java.io.UnsupportedEncodingException {
        return utf8 ? new String(bytes, offset, length, "UTF-8") : new String(bytes, offset, length);
    }
}
