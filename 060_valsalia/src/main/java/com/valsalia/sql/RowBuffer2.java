package com.valsalia.sql;

/**
 * The rows a cursor has read from its table: per row its key (row id), its values as read
 * (rows), and the column values taken from them so far (values, loaded). position is the current
 * row, count the rows held, rowCount the rows the last read returned.
 */
public class RowBuffer2 extends RowKeyInfo {
    public int position;
    public int count;
    public int rowCount;
    public int loadCount;
    public boolean eof;
    public boolean isScrollable;
    public byte[][] keys;
    public byte[][] rowIds;
    public Object[][] rows;
    public Object[][] values;
    public boolean[][] loaded;

    public RowBuffer2(int rows, int columns) {
        super(rows, columns);
        this.loadCount = rows;
        this.keys = new byte[rows][];
        this.rowIds = this.keys;
        this.rows = new Object[rows][];
        this.values = new Object[rows][columns];
        this.loaded = new boolean[rows][columns];
    }

    /** Forgets the column values taken from count rows from position on. */
    public void reset(int position, int count) {
        for (int i = position; i < position + count && i < rows.length; i++) {
            java.util.Arrays.fill(loaded[i], false);
            java.util.Arrays.fill(values[i], null);
        }
    }

    /** The rows from position on were replaced: their column values are taken again. */
    public void setRows(int position, int count) {
        reset(position, count);
    }
}
