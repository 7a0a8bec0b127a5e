package com.valsalia.format;

import java.nio.charset.StandardCharsets;

/**
 * The collation of an index tag, stored as its name in eight bytes of the tag header. Code 0 orders
 * keys by their bytes, code 2 by the sort keys of FallbackTranslator; this part holds no other
 * collation table, so every other collation orders keys by their bytes too.
 */
public final class Paradox {
    /** Collation names by code. */
    static final String[] NAMES = {"MACHINE", "GENERAL"};

    private Paradox() {
    }

    /** The code of the collation name at offset, ending at a zero byte or after eight bytes; 0 for a blank or unknown name. */
    public static short readCodePage(byte[] header, int offset, String encoding) {
        int end = offset;
        while (end < header.length && end < offset + 8 && header[end] != 0)
            end++;
        String name = new String(header, offset, end - offset, StandardCharsets.US_ASCII).trim();
        for (short i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return i;
        return 0;
    }

    /** The eight header bytes naming a collation code, zero-filled. */
    public static byte[] encodeCodePage(int code) {
        byte[] b = new byte[8];
        byte[] name = NAMES[code >= 0 && code < NAMES.length ? code : 0].getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, b, 0, name.length);
        return b;
    }

    /** The byte table of a collation: none, as keys of every collation here keep their bytes. */
    public static Object valueFor(int code) {
        return null;
    }

    /**
     * The fill byte of a key of the given SQL type: a text key is padded with spaces, other keys
     * and nulls with zeros.
     */
    public static byte mask(int code, int type, boolean pad) {
        return (byte) (pad && (type == 1 || type == 12 || type == -1) ? 32 : 0);
    }
}
