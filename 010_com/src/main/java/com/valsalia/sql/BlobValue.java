/*
 * Row for blob storage whose key is a byte array: setValue turns a long row id into bytes and
 * passes them through setFieldValue, which also stores the value as rowKey.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BlobValue extends TableRow {
    public transient byte[] data;

    @Override
    public Object getKey() {
        return this.data;
    }

    public BlobValue(AbstractCachedTable parentTable) {
        super(parentTable);
    }

    @Override
    public void setValue(long blobRowId, Object value) throws SQLException {
        setFieldValue(ValueUtil.toBytes(blobRowId), value);
    }

    @Override
    public void setFieldValue(Object key, Object value) {
        this.data = ValueUtil.toByteArray(key);
        this.rowKey = value;
    }
}
