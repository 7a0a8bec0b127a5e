package com.dorlafen.global;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * String helpers: plain (non-regex) replacement, conversion between strings and bytes in a named
 * encoding (null means the platform default), byte order marks, and the byte-to-char tables of
 * single-byte charsets.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** Replaces every occurrence of from by to, left to right, without regular expressions. */
    public static String replace(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        int pos = s.indexOf(from);
        if (pos < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int start = 0;
        while (pos >= 0) {
            sb.append(s, start, pos).append(to);
            start = pos + from.length();
            pos = s.indexOf(from, start);
        }
        return sb.append(s, start, s.length()).toString();
    }

    public static Charset charset(String encoding) {
        return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
    }

    public static byte[] getBytes(String s, String encoding) {
        return s == null ? null : s.getBytes(charset(encoding));
    }

    public static String newString(byte[] b, int off, int len, String encoding) {
        return new String(b, off, len, charset(encoding));
    }

    public static String newString(byte[] b, String encoding) {
        return b == null ? null : newString(b, 0, b.length, encoding);
    }

    public static char[] bytesToChars(byte[] b, String encoding) {
        CharBuffer cb = charset(encoding).decode(ByteBuffer.wrap(b));
        char[] chars = new char[cb.remaining()];
        cb.get(chars);
        return chars;
    }

    public static boolean equalsIgnoreCase(String a, String b, boolean nullEqualsNull) {
        if (a == null || b == null) {
            return nullEqualsNull && a == b;
        }
        return a.equalsIgnoreCase(b);
    }

    private static final byte[][] BOMS = {
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
        {0, 0, (byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE, 0, 0},
        {(byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE},
    };

    private static final String[] BOM_CHARSETS = {"UTF-8", "UTF-32BE", "UTF-32LE", "UTF-16BE", "UTF-16LE"};

    /** Index of the byte order mark that starts data, or -1. */
    public static int findBom(byte[] data) {
        for (int i = 0; i < BOMS.length; i++) {
            byte[] bom = BOMS[i];
            if (data.length >= bom.length && ArrayUtil.compare(data, 0, bom.length, bom) == 0) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] getBomBytes(int index) {
        return BOMS[index];
    }

    public static String getBomCharset(int index) {
        return BOM_CHARSETS[index];
    }

    private static final ObjectList TABLE_CHARSETS = new ObjectList();

    /**
     * Index of the char table for a single-byte charset, or -1 for a multi-byte or unknown one.
     */
    public static synchronized int getCharsetIndex(String encoding) {
        Charset cs;
        try {
            cs = charset(encoding);
        } catch (RuntimeException e) {
            return -1;
        }
        if (!cs.canEncode() || cs.newEncoder().maxBytesPerChar() != 1.0f
                || cs.newDecoder().maxCharsPerByte() != 1.0f) {
            return -1;
        }
        int i = TABLE_CHARSETS.indexOf(cs);
        if (i < 0) {
            TABLE_CHARSETS.add(cs);
            i = TABLE_CHARSETS.size() - 1;
        }
        return i;
    }

    /** The 256 chars that bytes 0 to 255 decode to in the indexed single-byte charset. */
    public static synchronized char[] getCharTable(int index) {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        return new String(all, (Charset) TABLE_CHARSETS.get(index)).toCharArray();
    }

    /** The bytes that chars 0 to 65535 encode to in the indexed single-byte charset. */
    public static synchronized byte[] getByteTable(int index) {
        Charset cs = (Charset) TABLE_CHARSETS.get(index);
        byte[] table = new byte[65536];
        for (int i = 0; i < table.length; i++) {
            table[i] = String.valueOf((char) i).getBytes(cs)[0];
        }
        return table;
    }
}
