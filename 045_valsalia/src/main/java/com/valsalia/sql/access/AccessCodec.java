package com.valsalia.sql.access;

import com.dorlafen.global.ByteCodec;

/**
 * Byte layouts of the Access file's records, as AccessTable builds its definition pages.
 */
final class AccessCodec {

    private AccessCodec() {
    }

    /**
     * The record of template's fields, each {width, value}: the values in turn, each little-endian
     * in its width of bytes.
     */
    static byte[] encodeRecords(int[][] template) {
        int size = 0;
        for (int[] field : template) {
            size += field[0];
        }
        byte[] record = new byte[size];
        int offset = 0;
        for (int[] field : template) {
            ByteCodec.writeLe(field[1], record, offset, field[0]);
            offset += field[0];
        }
        return record;
    }

    /**
     * Stores a value of a lookup (complex) column under key in the column's own table: such
     * columns' tables are not read in this release, so the write stops naming the column.
     */
    static void saveLookupValue(Column column, int key, Object value, SharedAccessDatabase database, boolean generated) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("The lookup column " + column.getName() + " is not supported in this release");
    }
}
