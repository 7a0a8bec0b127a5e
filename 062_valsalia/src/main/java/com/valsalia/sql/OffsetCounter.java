/*
 * Reports each row's column count as the row number plus an offset; setColumnCount(3, 5) stores 2,
 * so row 0 reports 2 and row 4 reports 6.
 */
package com.valsalia.sql;

public class OffsetCounter extends RowResultBuffer {

	protected int offset = 0;

	public OffsetCounter(int rowCount, int initialColumnCount) {
		super(rowCount, initialColumnCount);
	}

	protected int getColumnCount(int row) {
		return offset + row;
	}

	protected void setColumnCount(int startColumnCount, int targetColumnCount) {
		offset = targetColumnCount - startColumnCount;
	}

}
