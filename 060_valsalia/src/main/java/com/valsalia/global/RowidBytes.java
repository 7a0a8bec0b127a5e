package com.valsalia.global;

/**
 * A row number as the four big-endian bytes of a row id.
 */
public final class RowidBytes {
    private RowidBytes() {
    }

    public static int decode(byte[] rowid) {
        return ((rowid[0] & 0xff) << 24) | ((rowid[1] & 0xff) << 16) | ((rowid[2] & 0xff) << 8) | (rowid[3] & 0xff);
    }

    public static byte[] encode(int rowNumber) {
        return new byte[] {(byte) (rowNumber >>> 24), (byte) (rowNumber >>> 16), (byte) (rowNumber >>> 8), (byte) rowNumber};
    }
}
