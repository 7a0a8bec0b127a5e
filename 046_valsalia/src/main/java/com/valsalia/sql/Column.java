package com.valsalia.sql;

/**
 * A column read from a source: its name, the source it reads from and its length. The subclass
 * (AliasedColumn) gives its values, offset, bytes and type.
 */
public abstract class Column {
	protected String name;

	protected Object source;

	protected int length;

	protected Column(String name, Object source, int length) {
		this.name = name;
		this.source = source;
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public abstract ColumnValue getValue(int row);

	public abstract int getOffset();

	public abstract void reset();

	public abstract boolean isEmpty();

	protected abstract byte[] getBytes();

	protected abstract int getType();
}
