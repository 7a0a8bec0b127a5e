package com.valsalia.data;

/**
 * The collation of a CDX tag, stored as its name in the tag header. This part holds no
 * collation tables, so every collation orders keys by their bytes.
 */
public final class CodePages {
    /**
     * Collation names by code.
     */
    public static final String[] NAMES = {"MACHINE", "GENERAL"};

    private CodePages() {
    }

    /**
     * The code of the collation name at offset, ending at a zero byte or after eight bytes; 0 for
     * a blank or unknown name.
     */
    public static short readCodePage(byte[] header, int offset, String encoding) {
        int end = offset;
        while (end < header.length && end < offset + 8 && header[end] != 0)
            end++;
        String name = new String(header, offset, end - offset, java.nio.charset.StandardCharsets.US_ASCII).trim();
        for (short i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return i;
        return 0;
    }

    /**
     * The byte table of a collation: none, as keys of every collation keep their bytes.
     */
    public static Object getCharTable(short code) {
        return null;
    }
}
