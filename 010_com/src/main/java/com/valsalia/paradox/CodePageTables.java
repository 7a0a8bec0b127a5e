package com.valsalia.paradox;

import java.nio.charset.Charset;

/**
 * Byte tables between the DOS Latin code page 850 (OEM) and Windows code page 1252 (ANSI): the
 * byte of a character in one code page gives the byte of the same character in the other. A
 * character the other code page lacks keeps its byte.
 */
final class CodePageTables {
    static final byte[] TO_ANSI = translation("IBM850", "windows-1252");
    static final byte[] TO_OEM = translation("windows-1252", "IBM850");

    private CodePageTables() {
    }

    private static byte[] translation(String from, String to) {
        Charset source = Charset.forName(from);
        Charset target = Charset.forName(to);
        byte[] table = new byte[256];
        for (int b = 0; b < 256; b++) {
            table[b] = (byte) b;
            String c = new String(new byte[] {(byte) b}, source);
            if (target.newEncoder().canEncode(c)) {
                byte[] e = c.getBytes(target);
                if (e.length == 1) {
                    table[b] = e[0];
                }
            }
        }
        return table;
    }
}
