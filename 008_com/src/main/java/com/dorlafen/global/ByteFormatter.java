package com.dorlafen.global;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Text to bytes and back in a named charset (null for the platform's default), and plain text
 * replacement. An unknown charset name throws IllegalArgumentException.
 */
public final class ByteFormatter {
    private ByteFormatter() {
    }

    public static byte[] toBytes(String text, String charset) {
        if (text == null) {
            return null;
        }
        return charset == null ? text.getBytes() : text.getBytes(Charset.forName(charset));
    }

    public static String decode(byte[] bytes, String charset) {
        return bytes == null ? null : decode(bytes, 0, bytes.length, charset);
    }

    public static String decode(byte[] bytes, int offset, int length, String charset) {
        return charset == null ? new String(bytes, offset, length)
                : new String(bytes, offset, length, Charset.forName(charset));
    }

    public static char[] decodeChars(byte[] bytes, String charset) {
        return decode(bytes, charset).toCharArray();
    }

    /** The byte order marks findBom knows, and their charsets. */
    private static final byte[][] BOMS = { { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, { (byte) 0xFE, (byte) 0xFF },
            { (byte) 0xFF, (byte) 0xFE } };
    private static final String[] BOM_CHARSETS = { "UTF-8", "UTF-16BE", "UTF-16LE" };

    /** The index of the byte order mark the bytes start with, or -1. */
    public static int findBom(byte[] bytes) {
        for (int i = 0; i < BOMS.length; i++) {
            if (bytes.length >= BOMS[i].length
                    && java.util.Arrays.equals(bytes, 0, BOMS[i].length, BOMS[i], 0, BOMS[i].length)) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] bomBytes(int index) {
        return BOMS[index];
    }

    public static String charsetFor(int index) {
        return BOM_CHARSETS[index];
    }

    /** The single-byte charsets asked for so far; an index given out names one of them. */
    private static final List<Charset> singleByteCharsets = new ArrayList<>();

    /**
     * The index of the charset's byte tables when it is a single-byte charset the JDK has, else
     * -1.
     */
    public static synchronized int getCharsetIndex(String charset) {
        Charset cs;
        try {
            cs = Charset.forName(charset);
        } catch (RuntimeException e) {
            return -1;
        }
        if (!cs.canEncode() || cs.newEncoder().maxBytesPerChar() != 1.0f) {
            return -1;
        }
        int id = singleByteCharsets.indexOf(cs);
        if (id < 0) {
            singleByteCharsets.add(cs);
            id = singleByteCharsets.size() - 1;
        }
        return id;
    }

    /** The char of each byte value 0 to 255 in the charset of that index. */
    public static synchronized char[] getCharTable(int id) {
        byte[] bytes = new byte[256];
        for (int i = 0; i < 256; i++) {
            bytes[i] = (byte) i;
        }
        return new String(bytes, singleByteCharsets.get(id)).toCharArray();
    }

    /** The byte of each char in the charset of that index, '?' where it has none. */
    public static synchronized byte[] getByteTable(int id) {
        byte[] table = new byte[65536];
        java.util.Arrays.fill(table, (byte) '?');
        char[] chars = getCharTable(id);
        for (int i = 255; i >= 0; i--) {
            table[chars[i]] = (byte) i;
        }
        return table;
    }

    /** Replaces every occurrence of target in text; a null text gives null. */
    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }
}
