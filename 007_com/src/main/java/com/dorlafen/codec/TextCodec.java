package com.dorlafen.codec;

/** Base64 text of binary values kept in text slots of a LOB file header. */
public final class TextCodec {
    private TextCodec() {
    }

    /** The bytes as Base64 text. */
    public static String encode(byte[] b) {
        return java.util.Base64.getEncoder().encodeToString(b);
    }

    /** The bytes of the Base64 text held in len bytes from offset, trailing blanks and zeros left out. */
    public static byte[] decode(byte[] b, int offset, int len) {
        int end = offset + len;
        while (end > offset && (b[end - 1] == 0 || b[end - 1] == ' ')) {
            end--;
        }
        return java.util.Base64.getDecoder().decode(new String(b, offset, end - offset, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    /** The bytes of the Base64 text that starts at offset in text. */
    public static byte[] decode(String text, int offset) {
        return java.util.Base64.getDecoder().decode(text.substring(offset));
    }
}
