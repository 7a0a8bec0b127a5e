package com.valsalia.sql;

/**
 * A row that a transaction has changed, by its record number: the row before (key) and after
 * (value) the change.
 */
public class ObjectHandle extends ValueWrapper {
    public final long handle;

    public ObjectHandle(long handle, Object key, Object value) {
        super(key, value);
        this.handle = handle;
    }

    @Override
    public Object getValue() {
        return com.dorlafen.global.ObjectUtil.longToValue(handle);
    }

    @Override
    public long size() {
        return handle;
    }
}
