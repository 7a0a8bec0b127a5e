package com.valsalia.collect;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.sql.SQLException;

/**
 * Text to bytes and back in a named charset (the platform's when the name is null), and the byte
 * order marks a text file may start with. A BOM type is an index into BOMS: 0 UTF-8, 1 UTF-16BE,
 * 2 UTF-16LE, 3 UTF-32BE, 4 UTF-32LE; -1 means no BOM.
 */
public final class CharsetUtil {
    private static final byte[][] BOMS = {
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
        {(byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE},
        {0, 0, (byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE, 0, 0},
    };
    private static final String[] BOM_CHARSETS = {"UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE"};

    private CharsetUtil() {
    }

    /** The BOM at the start of the bytes, or -1. UTF-32LE is tested before UTF-16LE, whose mark it starts with. */
    public static int detectBom(byte[] b) {
        int[] order = {0, 3, 4, 1, 2};
        for (int type : order) {
            byte[] bom = BOMS[type];
            if (b.length < bom.length)
                continue;
            boolean match = true;
            for (int i = 0; i < bom.length && match; i++)
                match = b[i] == bom[i];
            if (match)
                return type;
        }
        return -1;
    }

    public static int detectBomType(byte[] b) {
        return detectBom(b);
    }

    public static byte[] bomBytes(int type) {
        return type >= 0 && type < BOMS.length ? BOMS[type] : null;
    }

    public static String bomCharset(int type) {
        return type >= 0 && type < BOM_CHARSETS.length ? BOM_CHARSETS[type] : null;
    }

    public static String bomEncoding(int type) {
        return bomCharset(type);
    }

    public static String decode(byte[] b, int offset, int length, String charset) throws SQLException {
        if (b == null)
            return null;
        if (charset == null)
            return new String(b, offset, length);
        try {
            return new String(b, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw ErrorFactory.create("Unsupported charset: " + charset, e, 0x22018);
        }
    }

    public static String decode(byte[] b, String charset) throws SQLException {
        return b == null ? null : decode(b, 0, b.length, charset);
    }

    public static String decodeString(byte[] b, int offset, int length, String charset) throws SQLException {
        return decode(b, offset, length, charset);
    }

    public static String bytesToString(byte[] b, String charset) throws SQLException {
        return decode(b, charset);
    }

    public static String bytesToStringRange(byte[] b, int offset, int length, String charset) throws SQLException {
        return decode(b, offset, length, charset);
    }

    public static char[] bytesToChars(byte[] b, String charset) throws SQLException {
        String s = decode(b, charset);
        return s == null ? null : s.toCharArray();
    }

    /** Decodes with the charset found by its name through Charset, replacing what can't be decoded. */
    public static String decodeWithFallback(byte[] b, int offset, int length, String charset) {
        Charset cs;
        try {
            cs = Charset.forName(charset);
        } catch (RuntimeException e) {
            return new String(b, offset, length);
        }
        try {
            CharBuffer chars = cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE).decode(ByteBuffer.wrap(b, offset, length));
            return chars.toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return new String(b, offset, length, cs);
        }
    }

    public static byte[] encode(String s, String charset) throws SQLException {
        if (s == null)
            return null;
        if (charset == null)
            return s.getBytes();
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw ErrorFactory.create("Unsupported charset: " + charset, e, 0x22018);
        }
    }

    public static byte[] encodeString(String s, String charset) throws SQLException {
        return encode(s, charset);
    }

    public static byte[] stringToBytes(String s, String charset) throws SQLException {
        return encode(s, charset);
    }

    public static byte[] toBytes(String s, String charset) {
        try {
            return encode(s, charset);
        } catch (SQLException e) {
            return s.getBytes();
        }
    }

    /** Every occurrence of target in s replaced by replacement. */
    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }
    /** The single-byte charsets handed out by findCharsetIndex, at their index. */
    private static final java.util.List<String> SINGLE_BYTE = new java.util.ArrayList<>();

    /** The index of the JDK's single-byte charset of this name (a byte is one char), or -1. */
    public static synchronized int findCharsetIndex(String name) {
        Charset cs;
        try {
            cs = Charset.forName(name);
        } catch (RuntimeException e) {
            return -1;
        }
        if (!cs.canEncode() || cs.newEncoder().maxBytesPerChar() != 1f)
            return -1;
        int index = SINGLE_BYTE.indexOf(cs.name());
        if (index < 0) {
            SINGLE_BYTE.add(cs.name());
            index = SINGLE_BYTE.size() - 1;
        }
        return index;
    }

    /** The char each of the 256 bytes decodes to in the charset at index (U+FFFD where it maps none). */
    public static synchronized char[] getCharTable(int index) {
        byte[] bytes = new byte[256];
        for (int i = 0; i < 256; i++)
            bytes[i] = (byte) i;
        return new String(bytes, Charset.forName(SINGLE_BYTE.get(index))).toCharArray();
    }

    /** The byte length of each char of the charset at index: one, as it is single-byte. */
    public static byte[] getLengthTable(int index) {
        byte[] lengths = new byte[256];
        java.util.Arrays.fill(lengths, (byte) 1);
        return lengths;
    }
}
