package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in a named charset; a name the JVM doesn't know falls back to UTF-8.
 */
public final class StringCodec {
    private StringCodec() {
    }

    private static Charset charset(String name) {
        try {
            return name == null ? Charset.forName("UTF-8") : Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return Charset.forName("UTF-8");
        }
    }

    public static byte[] encode(String text, String charsetName) {
        return text.getBytes(charset(charsetName));
    }

    public static String decode(byte[] data, int offset, int length, String charsetName) {
        return new String(data, offset, length, charset(charsetName));
    }

    private static final byte[][] BOMS = { { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, { (byte) 0xFE, (byte) 0xFF }, { (byte) 0xFF, (byte) 0xFE } };
    private static final String[] BOM_CHARSETS = { "UTF-8", "UTF-16BE", "UTF-16LE" };

    /** Which byte order mark the bytes begin with (an index for bomBytes and bomCharset), or -1. */
    public static int indexOfBom(byte[] head) {
        for (int i = 0; i < BOMS.length; i++)
            if (ArrayUtil.compare(head, 0, BOMS[i]) == 0)
                return i;
        return -1;
    }

    public static byte[] bomBytes(int index) {
        return BOMS[index].clone();
    }

    public static String bomCharset(int index) {
        return BOM_CHARSETS[index];
    }
}
