package com.valsalia.global;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;

/**
 * Turns text into bytes and back in a named charset (Java's names, with '_' taken for '-' where
 * only that form is known; null is the platform charset), finds byte order marks, and gives the
 * tables of single-byte code pages.
 */
public final class ByteEncoder {

    private static final byte[][] BYTE_ORDER_MARKS = {
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
        {(byte) 0xFF, (byte) 0xFE},
        {(byte) 0xFE, (byte) 0xFF}
    };

    private static final String[] BYTE_ORDER_ENCODINGS = {"UTF-8", "UTF-16LE", "UTF-16BE"};

    /**
     * The single-byte charsets asked for so far; a code page is an index into it.
     */
    private static final ArrayList<Charset> CODE_PAGES = new ArrayList<>();

    private ByteEncoder() {
    }

    private static Charset charset(String name) {
        if (name == null)
            return Charset.defaultCharset();
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return Charset.forName(name.replace('_', '-'));
        }
    }

    public static String replace(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    public static byte[] encode(String s, String charsetName) {
        return s.getBytes(charset(charsetName));
    }

    public static byte[] encodeString(String s, String charsetName) {
        return encode(s, charsetName);
    }

    public static String decode(byte[] b, String charsetName) {
        return new String(b, charset(charsetName));
    }

    public static String decode(byte[] b, int off, int len, String charsetName) {
        return new String(b, off, len, charset(charsetName));
    }

    public static String decodeString(byte[] b, String charsetName) {
        return decode(b, charsetName);
    }

    public static String decodeString(byte[] b, int off, int len, String charsetName) {
        return decode(b, off, len, charsetName);
    }

    /**
     * The index of the byte order mark that b starts with (0 UTF-8, 1 UTF-16LE, 2 UTF-16BE), or -1.
     */
    public static int detectByteOrderMark(byte[] b) {
        for (int i = 0; i < BYTE_ORDER_MARKS.length; i++) {
            byte[] m = BYTE_ORDER_MARKS[i];
            if (b.length >= m.length && ArrayUtil.compare(b, 0, m) == 0)
                return i;
        }
        return -1;
    }

    public static byte[] getByteOrderMark(int endian) {
        return BYTE_ORDER_MARKS[endian];
    }

    public static String getEncoding(int endian) {
        return BYTE_ORDER_ENCODINGS[endian];
    }

    /**
     * The code page of a single-byte charset, or -1 for a charset that isn't one.
     */
    public static synchronized int getCodePage(String name) {
        Charset cs;
        try {
            cs = charset(name);
        } catch (RuntimeException e) {
            return -1;
        }
        if (!cs.canEncode() || cs.newEncoder().maxBytesPerChar() != 1f)
            return -1;
        int i = CODE_PAGES.indexOf(cs);
        if (i < 0) {
            CODE_PAGES.add(cs);
            i = CODE_PAGES.size() - 1;
        }
        return i;
    }

    /**
     * The character of each of the 256 bytes.
     */
    public static synchronized char[] getCharTable(int codePage) {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) i;
        String s = new String(all, CODE_PAGES.get(codePage));
        return s.toCharArray();
    }

    /**
     * The byte of each char, '?' for a char the code page lacks.
     */
    public static synchronized byte[] getByteTable(int codePage) {
        CharsetEncoder enc = CODE_PAGES.get(codePage).newEncoder()
                .onUnmappableCharacter(CodingErrorAction.REPORT).onMalformedInput(CodingErrorAction.REPORT);
        byte[] table = new byte[0x10000];
        for (int c = 0; c < 0x10000; c++) {
            table[c] = (byte) '?';
            if (Character.isSurrogate((char) c))
                continue;
            try {
                ByteBuffer b = enc.encode(CharBuffer.wrap(new char[] {(char) c}));
                if (b.remaining() == 1)
                    table[c] = b.get();
            } catch (java.nio.charset.CharacterCodingException e) {
                // stays '?'
            }
        }
        return table;
    }
}
