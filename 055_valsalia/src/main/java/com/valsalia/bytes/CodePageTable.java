package com.valsalia.bytes;

/**
 * The collation code of an index tag and its key byte tables. DBFIndex writes the code as a
 * little-endian short at offset 494 of the tag header; no file of this release holds a collation
 * table, so every code keeps its keys' bytes.
 */
public final class CodePageTable {
    private CodePageTable() {
    }

    /** The collation code that the tag header holds at offset (charset names the table's text). */
    public static short readCodePage(byte[] header, int offset, String charset) {
        return (short) BinaryCodec.readIntLE(header, offset, 2);
    }

    /** The byte table (byte[] or byte[][]) of a collation code; null, as this release holds none. */
    public static Object lookupTable(short code) {
        return null;
    }
}
