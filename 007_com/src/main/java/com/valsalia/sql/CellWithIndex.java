/*
 * Adds a settable int index to the library Column; the index stays zero until it is set.
 */
package com.valsalia.sql;

public class CellWithIndex extends com.dorlafen.sql.Column {
	private int index;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}
}
