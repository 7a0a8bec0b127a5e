/*
 * Keeps the bytes that process takes from a metadata set's snapshot until reset clears them;
 * getLength reads a long from those bytes and getBytes encodes that long back into bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class BinaryValue extends AbstractDataSource
{
    private byte[] data;

    protected Object current() {
        return data;
    }

    /**
     * Needs process to have run first, because after construction or reset the field is null.
     */
    protected long getLength() {
        return com.dorlafen.global.ByteCodec.readLongAll(data);
    }

    protected byte[] getBytes() {
        return NumericBytes.toBytes(getLength());
    }

    protected void process(AbstractMetaDataSet ds) throws SQLException {
        data = NumericBytes.objectToBytes(ds.getSnapshot());
    }

    protected void reset() {
        data = null;
    }

    protected boolean isReady() {
        return data == null;
    }

}
