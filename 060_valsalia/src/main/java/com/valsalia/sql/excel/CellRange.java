/*
 * Holds a rectangle of cells as inclusive first and last column and row numbers, compared by value
 * and printed as two cell references joined by '-'. The visit methods move these bounds in place
 * by one when given an index at or before the range: visitFormat and visitRow move bounds up,
 * visitCell and visitSheet move them down.
 */
package com.valsalia.sql.excel;

class CellRange implements RecordHandler {
	protected int firstColumn;
	protected int firstRow;
	protected int lastColumn;
	protected int lastRow;
	protected CellRange(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		super();
		this.firstColumn = firstColumn;
		this.firstRow = firstRow;
		this.lastColumn = lastColumn;
		this.lastRow = lastRow;
	}
	/**
	 * XOR of the four bounds with 0xFFFF, so equal ranges always get equal hashes, as equals
	 * requires.
	 */
	public int hashCode() {
		return 0xFFFF^firstColumn ^lastColumn^firstRow^lastRow;
	}
	public boolean equals(Object o) {
		if(o==this) return true;
		if(o instanceof CellRange) {
			CellRange r=(CellRange)o;
			return firstRow==r.firstRow && lastRow==r.lastRow 
					&& firstColumn==r.firstColumn && lastColumn==r.lastColumn;
		}else
			return false;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		CellRefFormatter.appendCellRef(sb, firstColumn, firstRow);
		sb.append('-');
		CellRefFormatter.appendCellRef(sb, lastColumn, lastRow);
		return sb.toString();
	}
	/**
	 * Overlap is inclusive on both axes: columns 1..3 and 3..5 share column 3, so they intersect.
	 */
	boolean intersects(CellRange another) {
		if(another==this)
			return true;
		return lastColumn>=another.firstColumn && firstColumn<=another.lastColumn
			&& lastRow>=another.firstRow && firstRow<=another.lastRow;
	}
	/**
	 * Columns 3..5 with index 4 keep firstColumn 3 and make lastColumn 6; index 2 moves both,
	 * giving 4..6.
	 */
	public void visitFormat(int xFormatIndex) {
		if(xFormatIndex>lastColumn)
			return;
		if(xFormatIndex<=firstColumn)
			firstColumn++;
		if(xFormatIndex<=lastColumn)
			lastColumn++;
		
	}
	/**
	 * Columns 3..5 with index 4 keep firstColumn 3 and make lastColumn 4; index 1 gives 2..4.
	 */
	public void visitCell(int cellIndex) {
		if(cellIndex>lastColumn)
			return;
		if(cellIndex<firstColumn)
			firstColumn--;
		if(cellIndex<lastColumn)
			lastColumn--;
		
	}
	public void visitRow(int rowNumber) {
		if(rowNumber>lastRow)
			return;
		if(rowNumber<=firstRow)
			firstRow++;
		if(rowNumber<=lastRow)
			lastRow++;
		
	}
	public void visitSheet(int sheetIndex) {
		if(sheetIndex>lastRow)
			return;
		if(sheetIndex<firstRow)
			firstRow--;
		if(sheetIndex<lastRow)
			lastRow--;
	}
}
