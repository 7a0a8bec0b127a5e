package com.valsalia.global;

import java.nio.charset.Charset;

/**
 * Names of the Cobol usages (indexed by CobolItem's USAGE_ codes, named as those are) and the EBCDIC (code page 037)
 * to ASCII/ISO-8859-1 tables, built from the JDK's IBM037 charset.
 */
public final class CobolTables {

    private CobolTables() {
    }

    public static final String[] USAGE_NAMES = {"NONE", "BINARY", "BINARY BIG-ENDIAN", "FLOAT", "DOUBLE",
        "PACKED-DECIMAL", "BINARY-LONG", "BINARY NATIVE", "BINARY RAW", "FLOAT REVERSED", "DOUBLE REVERSED",
        "DISPLAY", "DISPLAY-1", "DISPLAY ALT", "DBCS", "PACKED-DECIMAL ALT", "DBCS ALT"};

    /** The ISO-8859-1 char of each EBCDIC byte. */
    public static final char[] EBCDIC_TO_ASCII = new char[256];

    /** The EBCDIC byte of each ISO-8859-1 byte. */
    public static final byte[] ASCII_TO_EBCDIC = new byte[256];

    static {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) i;
        String text = new String(all, Charset.forName("IBM037"));
        for (int i = 0; i < 256; i++) {
            char c = text.charAt(i);
            EBCDIC_TO_ASCII[i] = c;
            if (c < 256)
                ASCII_TO_EBCDIC[c] = (byte) i;
        }
    }
}
