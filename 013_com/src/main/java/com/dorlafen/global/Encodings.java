package com.dorlafen.global;

import java.nio.charset.StandardCharsets;

/**
 * Byte order marks and decoding in charsets the JVM may lack. BOM types: 0 UTF-8, 1 UTF-16BE,
 * 2 UTF-16LE; -1 for none.
 */
public final class Encodings {
    private static final byte[][] BOMS = {
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, {(byte) 0xFE, (byte) 0xFF}, {(byte) 0xFF, (byte) 0xFE}};
    private static final String[] CHARSETS = {"UTF-8", "UTF-16BE", "UTF-16LE"};

    private Encodings() {
    }

    /** The type of the mark the bytes start with, or -1. */
    public static int detectBom(byte[] head) {
        for (int i = 0; i < BOMS.length; i++) {
            if (head.length >= BOMS[i].length && ArraySearch.compare(BOMS[i], 0, head) == 0) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] getBomBytes(int type) {
        return type < 0 || type >= BOMS.length ? null : BOMS[type].clone();
    }

    public static String getBomCharset(int type) {
        return CHARSETS[type];
    }

    /** Text in a charset the JVM doesn't know: each byte read as ISO-8859-1. */
    public static String decode(byte[] b, int offset, int length, String charset) {
        return new String(b, offset, length, StandardCharsets.ISO_8859_1);
    }
}
