package com.valsalia.sql;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * The values a set operation collects. shared marks a value list that another DataSet still
 * holds, so the first change copies it; indexType is the order of the values (SymbolID.ASC or
 * DESC, as ValueSource.typeOf gives it). IntArrayValue holds the values as ints, BinaryValue as
 * byte arrays; IntArrayValue(BinaryValue) reads one through getSize and getValue.
 */
public abstract class DataSet implements Serializable
{
	protected boolean shared;
	protected int indexType;

	protected DataSet(boolean shared, int indexType)
	{
		this.shared = shared;
		this.indexType = indexType;
	}

	public abstract int getSize();

	/** Adds a value given as its bytes. */
	public abstract void setBytes(byte[] data);

	/** Adds a value. */
	public abstract void append(int number);

	/** Removes the value at the position given. */
	public abstract void appendCase(int number);

	/** Replaces the value at offset with the one the bytes hold. */
	public abstract void setValue(int offset, byte[] data);

	protected abstract int getValue(int offset);

	/** The value at row as its bytes. */
	protected byte[] getBytesAt(int row)
	{
		return com.valsalia.global.ByteConverter.toBytes(getValue(row));
	}

	/** Adds the current row of node. */
	protected abstract void addFrom(QueryNode node) throws SQLException;
}
