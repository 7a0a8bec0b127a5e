package com.valsalia.sql;

/**
 * A row as a row buffer takes it: its key (a row id or its key bytes) and its data.
 */
public class FieldValue {

	protected Object key;

	public Object data;

	public FieldValue(Object key, Object data) {
		this.key = key;
		this.data = data;
	}

	public Object getKey() {
		return key;
	}

	/** A new value holding a copy of a row's data (a BinaryValue or its bytes), for a value that can't be refilled. */
	public static BinaryValue wrap(Object data) {
		BinaryValue value = new BinaryValue(0);
		value.setValue(data);
		return value;
	}

	/** The key as a row id. */
	public long longValue() {
		return ByteConverter.toLong(key);
	}

	/** Whether the row was appended under a temporary id and has no place in the table yet. */
	public boolean isAppended() {
		return ByteConverter.isTemporaryId(longValue());
	}
}
