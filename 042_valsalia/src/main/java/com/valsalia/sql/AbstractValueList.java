package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Base of the value windows kept over a list: the list is shared with an index while fromIndex
 * is set, and writers copy it first. Written from its subclass IntValueList, with the members that
 * it implements.
 */
public abstract class AbstractValueList implements ValueAccessor {
	protected boolean fromIndex;
	protected int flags;

	protected AbstractValueList(boolean fromIndex, int flags) {
		this.fromIndex = fromIndex;
		this.flags = flags;
	}

	public abstract int size();

	public abstract void addBytes(byte[] bs);

	public abstract void addValue(int value);

	public abstract void addRawValue(int value);

	public abstract void setBytes(int index, byte[] key);

	protected abstract long getLong(int i);

	protected abstract byte[] getBytes(int i);

	protected abstract int getInt(int i) throws SQLException;

	protected abstract void addOperation(OperationBase operation);

	protected abstract void addKey(KeySource key) throws SQLException;

	protected abstract void clearValues();

	protected abstract int compareKey(int length, KeySource key) throws SQLException;
}
