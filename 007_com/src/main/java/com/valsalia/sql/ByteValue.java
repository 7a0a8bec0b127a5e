/*
 * Wraps a byte array as a keyed value whose long form is the row key RowKeyUtil derives from those
 * bytes.
 */
package com.valsalia.sql;

public class ByteValue extends KeyedValue {

	public byte[] data;

	public Object getValue() {
		return data;
	}

	public long getLongValue() {
		return RowKeyUtil.keyOf(data);
	}

	public ByteValue(byte[] data, BytesValue indexKey, BytesValue value) {

		super(indexKey, value);
		this.data = data;
	}
}
