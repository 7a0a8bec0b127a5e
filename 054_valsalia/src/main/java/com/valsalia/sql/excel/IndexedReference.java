/*
 * Holds a value together with a row and a column position, reporting the row through getSize and
 * the column through getCapacity. The visit methods shift a stored position by one when it lies at
 * or beyond a given index.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.common.SqlTypes;

class IndexedReference implements IndexedValue
{
	private int row, column;
	private Object value;

	public int getSize() { return row; }
	public int getCapacity() { return column; }

	/**
	 * An index at or below the row moves the row down by one, so a row of 5 visited with 5 becomes
	 * 6.
	 */
	public void visitRow(int n) {if (row >= n) row++;}
	public void visitColumn(int n) {if (row > n) row--;}
	public void visitCell(int n) {if (column >= n) column++;}
	public void visitEnd(int n) {if (column > n) column--;}

	public Object getValue() { return value; }

	protected IndexedReference(int row, int column, Object v)
	{
		this.row = row; this.column = column; this.value = v;
	}

        public int getType() { return SqlTypes.typeOf(value); }

	/**
	 * Uses instanceof, so subclasses of these three classes also count as reference types.
	 */
	protected static boolean isReferenceType(IndexedValue value)
	{
		if ((value instanceof CountedRecord) ||
			(value instanceof TaggedReference) ||
			(value instanceof ReferenceRecord))
			return true;
		return false;
	}
}
