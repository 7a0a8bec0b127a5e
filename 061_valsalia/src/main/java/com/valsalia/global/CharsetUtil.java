package com.valsalia.global;

import java.nio.charset.Charset;

/**
 * Text of bytes in a charset and the byte order marks that name a text file's charset (in no
 * file), written from the text tables: detectBom gives the mark a file begins with, getBom its
 * bytes, getCharsetName the charset it names.
 */
public final class CharsetUtil {
    /** The marks, the longer first where one begins with another (UTF-32LE with UTF-16LE's). */
    private static final byte[][] BOMS = { { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
            { 0, 0, (byte) 0xFE, (byte) 0xFF }, { (byte) 0xFF, (byte) 0xFE, 0, 0 }, { (byte) 0xFE, (byte) 0xFF },
            { (byte) 0xFF, (byte) 0xFE } };
    private static final String[] NAMES = { "UTF-8", "UTF-32BE", "UTF-32LE", "UTF-16BE", "UTF-16LE" };

    private CharsetUtil() {
    }

    /** The text of the bytes in the charset, or in the platform's when it is null. */
    public static String decode(byte[] bytes, int offset, int length, String charset) {
        return charset == null ? new String(bytes, offset, length)
                : new String(bytes, offset, length, Charset.forName(charset));
    }

    /** The number of the byte order mark the bytes begin with, or -1. */
    public static int detectBom(byte[] head) {
        for (int i = 0; i < BOMS.length; i++) {
            if (head.length >= BOMS[i].length && ArrayUtil.equalBytes(BOMS[i], ArrayUtil.subArray(head, 0, BOMS[i].length))) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] getBom(int bom) {
        return BOMS[bom].clone();
    }

    public static String getCharsetName(int bom) {
        return NAMES[bom];
    }
}
