package com.valsalia.sql;

import com.valsalia.global.ByteUtil;

abstract public class ColumnBase {

	protected ColumnBase(String name, int physicalType, int inverted) {
		this.name = name;
		this.type = physicalType;
		// The shift is the negated upper bits. Inputs 64 to 95 give -2, and anything below 32
		// gives 0.
		this.shift = -(inverted >> 5);
	}

	abstract public int size();

	public int length() {
		return size();
	}

	abstract public int capacity();

	abstract public CellValue get(int column);

	public void reset() {
		position = -1;
	}

	/**
	 * Pre-increments, so the first call after reset moves to position 0.
	 */
	public boolean next() {
		return ++position < size();
	}

	protected byte[] getBytes() {
		return ByteUtil.toBytes(currentValue());
	}

	abstract protected int currentValue();

	/**
	 * Gives 81 only when the two types differ and one of them is 81. Otherwise it gives 80.
	 */
	protected static int resolveType(ColumnBase column, int aggregateType) {
		return column.type == aggregateType || (aggregateType != 81 && column.type != 81)
				? 80
				: 81;
	}

	int shift;
	String name;
	public int type;
	public boolean active;
	int position = -1;
	/** How often the cached result has been used, weighing it against eviction. */
	int refCount = 0;
	/** A result that must not be kept in the table's cache. */
	boolean temporary = false;
}
