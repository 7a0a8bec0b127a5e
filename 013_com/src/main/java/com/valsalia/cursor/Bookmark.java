package com.valsalia.cursor;

/**
 * A saved position of a cursor.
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
