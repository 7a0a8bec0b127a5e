/*
 * Holds one byte-array value. setFromCell fills it from the cell's saved position and getValue
 * returns the array itself. getLong reads the array as a number, and getBytes re-encodes that
 * number rather than returning the stored array. Null and clear both rest on whether the array is
 * set.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class BinaryValue extends ValueAccessor {

    private byte[] bytes;

    @Override
    protected Object getValue() {
        return bytes;
    }

    @Override
    protected long getLong() {
        return com.dorlafen.global.ByteUtil.toLong(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ValueUtil.toBytes(getLong());
    }

    @Override
    protected void setFromCell(AbstractTable cell) throws SQLException {
        bytes = ValueUtil.toByteArray(cell.savePosition());

    }

    @Override
    protected boolean isNull() {
        return bytes == null;
    }

    @Override
    protected void clearValue() {
        bytes = null;
    }
}
