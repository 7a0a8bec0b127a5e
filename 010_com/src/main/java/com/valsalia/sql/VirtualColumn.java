package com.valsalia.sql;

/**
 * A virtual column: one whose values a table keeps in its record file (LobRowHandler) under the
 * column's key, not in the row itself. SIZE is that key; the descriptor also keeps the display
 * size the table reports for it (its byte length is the aux value).
 */
public class VirtualColumn extends Column {
    private int size;
    private int displaySize;

    /** The key the column's values are kept under in the record file. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** The column's name (its text). */
    public void setName(String name) {
        setRawValue(name);
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }
}
