/*
 * Holds a rectangular block of cells as first and last column and row. Instances are compared and
 * hashed by those four bounds, and printed as two cell references joined by a dash. They can be
 * tested for overlap or containment against another block. The four write methods move the bounds
 * when a column or row index is passed in.
 */
package com.valsalia.sql.excel;

/**
 * 区域的头和尾，范围是从左上角到右下角。区域头和尾在相应位置插入数据后自动调整，由于区域是从左上角向右下角延伸
 * 增加和删除列只调整左右边框，增加或删除行只调整上下边框。
 */

class CellRangeAddress implements IntWriter {
	protected int firstCol, firstRow, lastCol, lastRow;

	protected CellRangeAddress(int fc, int fr, int lc, int lr) {
		firstCol = fc;
		firstRow = fr;
		lastCol = lc;
		lastRow = lr;
	}

	/**
	 * XOR of the four bounds with a fixed seed, so ranges that are equal under equals always share
	 * a hash.
	 */
	public int hashCode() {
		int hash = 0x0000FFFF;
		hash ^= firstCol;
		hash ^= lastCol;
		hash ^= firstRow;
		hash ^= lastRow;
		return hash;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof CellRangeAddress))
			return false;
		CellRangeAddress b = (CellRangeAddress) obj;
		return (firstRow == b.firstRow && lastRow == b.lastRow && firstCol == b.firstCol && lastCol == b.lastCol);
	}

	/**
	 * 转换为A1-D5样式的区域表达式
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		CellReferences.appendCellRef(buffer, firstCol, firstRow);
		buffer.append('-');
		CellReferences.appendCellRef(buffer, lastCol, lastRow);
		return buffer.toString();
	}

	boolean intersects(CellRangeAddress range) {
		if (range == this)
			return true;
		// Overlap is required on both axes; ranges that share only an edge cell still count as
		// intersecting.
		if (lastCol >= range.firstCol && firstCol <= range.lastCol && lastRow >= range.firstRow && firstRow <= range.lastRow)
			return true;
		return false;
	}

	/**
	 * A column at or before a bound pushes that bound right by one: columns 2..5 with col 3 become
	 * 2..6, and col 7 changes nothing.
	 */
	public void writeInt(int col) {
		if (col > lastCol)
			return;
		if (col <= firstCol)
			firstCol++;
		if (col <= lastCol)
			lastCol++;
	}

	/**
	 * Uses strict comparisons, unlike writeInt: columns 2..5 with col 3 become 2..4, and col 2
	 * also gives 2..4 because firstCol is not below 2.
	 */
	public void writeShort(int col) {
		if (col > lastCol)
			return;
		if (col < firstCol)
			firstCol--;
		if (col < lastCol)
			lastCol--;
	}

	/**
	 * Same rule as writeInt, applied to the row bounds.
	 */
	public void writeByte(int row) {
		if (row > lastRow)
			return;
		if (row <= firstRow)
			firstRow++;
		if (row <= lastRow)
			lastRow++;
	}

	/**
	 * Same rule as writeShort, applied to the row bounds.
	 */
	public void writeLong(int row) {
		if (row > lastRow)
			return;
		if (row < firstRow)
			firstRow--;
		if (row < lastRow)
			lastRow--;
	}
	/** Whether every cell of other lies in this range. */
	boolean includes(CellRangeAddress other) {
		return firstRow <= other.firstRow && other.lastRow <= lastRow && firstCol <= other.firstCol && other.lastCol <= lastCol;
	}
}
