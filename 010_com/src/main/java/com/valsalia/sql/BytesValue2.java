/*
 * Wraps a byte array as the value of a key/value pair, and reports as its size the array converted
 * to a long by ValueUtil.
 */
package com.valsalia.sql;

public class BytesValue2 extends ValueWrapper {
    public  byte[] bytes;
    @Override
    public Object getValue() {
        return bytes;
    }
    @Override
    public long size() {
        return ValueUtil.toLong(bytes);
    }
    public BytesValue2(byte[]  bytes, BytesValue key, BytesValue value) {
        super(key, value);
        this.bytes = bytes;
    }
}
