package com.dorlafen.global;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Text in bytes: charsets, byte-order marks and single-byte code pages. A charset name that
 * Java doesn't know falls back to the platform charset.
 */
public final class StringCodec {
    private StringCodec() {
    }

    /** The byte-order marks, by kind: UTF-8, UTF-16BE, UTF-16LE, UTF-32BE, UTF-32LE. */
    private static final byte[][] BOMS = {
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
        {(byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE},
        {0, 0, (byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE, 0, 0},
    };
    private static final String[] BOM_CHARSETS = {"UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE"};

    /** The single-byte code pages whose tables charTable and byteTable give, by number. */
    private static final String[] CODE_PAGES = {"ISO-8859-1", "ISO-8859-2", "ISO-8859-5", "ISO-8859-7",
        "ISO-8859-9", "ISO-8859-15", "windows-1250", "windows-1251", "windows-1252", "windows-1253",
        "windows-1254", "windows-1257", "IBM437", "IBM850", "IBM852", "IBM866", "KOI8-R", "US-ASCII"};

    /** The kind of byte-order mark HEADER starts with, or -1. */
    public static int detectBom(byte[] header) {
        // The four-byte UTF-32LE mark starts like the UTF-16LE one, so it is tried first.
        int[] order = {4, 3, 0, 1, 2};
        for (int kind : order) {
            byte[] bom = BOMS[kind];
            if (header.length >= bom.length) {
                boolean match = true;
                for (int i = 0; i < bom.length && match; i++) {
                    match = header[i] == bom[i];
                }
                if (match) {
                    return kind;
                }
            }
        }
        return -1;
    }

    public static byte[] bomBytes(int kind) {
        return kind >= 0 && kind < BOMS.length ? BOMS[kind].clone() : null;
    }

    public static byte[] getBomBytes(int kind) {
        return bomBytes(kind);
    }

    public static String bomCharset(int kind) {
        return kind >= 0 && kind < BOM_CHARSETS.length ? BOM_CHARSETS[kind] : null;
    }

    public static String getBomCharset(int kind) {
        return bomCharset(kind);
    }

    public static String decode(byte[] b, String encoding) {
        return b == null ? null : new String(b, ObjectUtil.charset(encoding));
    }

    public static String decode(byte[] b, int off, int len, String encoding) {
        return new String(b, off, len, ObjectUtil.charset(encoding));
    }

    public static String decodeRange(byte[] b, int off, int len, String encoding) {
        return decode(b, off, len, encoding);
    }

    public static String fromBytes(byte[] b, String encoding) {
        return decode(b, encoding);
    }

    /** Decodes with ENCODING where Java knows it, else with the platform charset. */
    public static String decodeFallback(byte[] b, int off, int len, String encoding) {
        return decode(b, off, len, encoding);
    }

    public static byte[] encode(String s, String encoding) {
        return s == null ? null : s.getBytes(ObjectUtil.charset(encoding));
    }

    public static byte[] getBytes(String s, String encoding) {
        return encode(s, encoding);
    }

    public static byte[] toBytes(String s, String encoding) {
        return encode(s, encoding);
    }

    /** S with every FROM replaced by TO. */
    public static String replace(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }

    /** The number of a single-byte code page, or -1 for other charsets. */
    public static int findCodePage(String encoding) {
        if (encoding == null) {
            return -1;
        }
        Charset cs;
        try {
            cs = Charset.forName(encoding);
        } catch (RuntimeException e) {
            return -1;
        }
        for (int i = 0; i < CODE_PAGES.length; i++) {
            try {
                if (Charset.forName(CODE_PAGES[i]).equals(cs)) {
                    return i;
                }
            } catch (RuntimeException e) {
                // a code page this JDK lacks
            }
        }
        return -1;
    }

    /** The char of each byte 0 to 255 in code page CODE; an unmapped byte gives U+FFFD. */
    public static char[] charTable(int code) {
        Charset cs = Charset.forName(CODE_PAGES[code]);
        CharsetDecoder d = cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        char[] table = new char[256];
        for (int b = 0; b < 256; b++) {
            try {
                CharBuffer c = d.decode(ByteBuffer.wrap(new byte[] {(byte) b}));
                table[b] = c.length() > 0 ? c.get(0) : '\uFFFD';
            } catch (java.nio.charset.CharacterCodingException e) {
                table[b] = '\uFFFD';
            }
        }
        return table;
    }

    /** The byte of each char below U+0100 in code page CODE; an unmapped char gives '?'. */
    public static byte[] byteTable(int code) {
        char[] chars = charTable(code);
        byte[] table = new byte[256];
        java.util.Arrays.fill(table, (byte) '?');
        for (int b = 255; b >= 0; b--) {
            if (chars[b] < 256) {
                table[chars[b]] = (byte) b;
            }
        }
        return table;
    }
}
