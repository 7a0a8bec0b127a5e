package com.dorlafen.codec;

import java.util.Base64;

/**
 * Base64 text in values: encodes bytes, and decodes the Base64 text that starts at a position
 * of a string or byte array.
 */
public final class Base64Decoder {
    private Base64Decoder() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The bytes of the Base64 text that starts at position OFF of S. */
    public static byte[] decode(String s, int off) {
        return Base64.getMimeDecoder().decode(s.substring(off));
    }

    /**
     * The bytes of the Base64 text at OFF of DATA: up to MAXCHARS characters, ending at the
     * first one that isn't Base64.
     */
    public static byte[] decode(byte[] data, int off, int maxChars) {
        int end = off;
        int limit = Math.min(data.length, off + maxChars);
        while (end < limit && isBase64(data[end])) {
            end++;
        }
        byte[] text = new byte[end - off];
        System.arraycopy(data, off, text, 0, text.length);
        return Base64.getDecoder().decode(text);
    }

    private static boolean isBase64(byte b) {
        return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '+' || b == '/' || b == '=';
    }
}
