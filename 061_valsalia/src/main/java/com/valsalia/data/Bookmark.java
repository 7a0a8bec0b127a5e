package com.valsalia.data;

/**
 * A row of a result that a cursor can move back to (in no file), written from
 * TextResultSet.moveToBookmark, which moves to the row it marks: the row's number.
 */
public class Bookmark {
	private final int row;

	public Bookmark(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}
}
