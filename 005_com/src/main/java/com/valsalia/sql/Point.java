package com.valsalia.sql;

/**
 * A pair of a row and a column number.
 */
public class Point {
	/**
	 *  the row number of this point
	 */
	public final int row;

	/**
	 * the column number of this point
	 */
	public final int column;

	/**
	 * @param row the row
	 * @param col the column
	 */
	public Point(int row, int col) {
		super();
		// Both fields are final, so a point never changes after construction.
		this.row = row;
		this.column = col;
	}

}
