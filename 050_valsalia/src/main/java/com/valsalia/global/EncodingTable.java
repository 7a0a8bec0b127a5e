package com.valsalia.global;

/**
 * The encodings the XML reader knows beyond its own decoders: the byte-order marks it skips
 * (rows with a mark) and the single-byte encodings it reads through CharsetTables (rows without).
 * An index is a row of this table.
 */
public final class EncodingTable {
    private static final String[] NAMES = {
        "UTF-16BE", "UTF-16LE",
        "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5", "ISO-8859-6", "ISO-8859-7",
        "ISO-8859-8", "ISO-8859-9", "ISO-8859-13", "ISO-8859-15",
        "windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254",
        "windows-1255", "windows-1256", "windows-1257", "windows-1258", "KOI8-R", "KOI8-U",
        "IBM437", "IBM850", "IBM852", "IBM866",
    };

    private static final byte[][] BOMS = {
        {(byte) 0xFE, (byte) 0xFF}, {(byte) 0xFF, (byte) 0xFE},
    };

    private EncodingTable() {
    }

    /** The row of the mark that bytes start with, or -1. */
    public static int indexOfBom(byte[] bytes) {
        for (int i = 0; i < BOMS.length; i++)
            if (bytes.length >= BOMS[i].length && BinarySearch.compare(bytes, 0, BOMS[i].length, BOMS[i]) == 0)
                return i;
        return -1;
    }

    public static byte[] bomBytes(int index) {
        return BOMS[index].clone();
    }

    public static String encodingName(int index) {
        return NAMES[index];
    }

    /** The single-byte row of the encoding named, case ignored, or -1. */
    public static int indexOf(String name) {
        for (int i = BOMS.length; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }
}
