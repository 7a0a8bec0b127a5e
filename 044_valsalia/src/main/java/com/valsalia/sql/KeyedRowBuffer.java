package com.valsalia.sql;

/**
 * The row block of a table addressed by key: beside the decoded values of the block it keeps the
 * key and the stored image of each row, and the seek mode the block was filled with.
 */
public class KeyedRowBuffer extends RowGrid {
    /** The key of each row. */
    public byte[][] keys;
    /** The stored image of each row. */
    public byte[][] original;
    /** The seek mode of the last fill. */
    public int mode;

    public KeyedRowBuffer(int capacity, int columnCount, int[] columnSizes, boolean readOnly) {
        super(capacity, columnCount, rowLength(columnSizes));
        keys = new byte[capacity][];
        original = new byte[capacity][];
    }

    private static int rowLength(int[] columnSizes) {
        int length = 0;
        for (int i = 0; i < columnSizes.length; i++) {
            length += columnSizes[i];
        }
        return length;
    }

    /** Stores the image of a row; its values are decoded again on the next read. */
    public void setValue(int row, byte[] image) {
        original[row] = image;
    }
}
