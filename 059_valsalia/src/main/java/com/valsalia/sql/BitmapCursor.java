package com.valsalia.sql;

import com.valsalia.global.Bitmap;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.IntArrayUtil;
import com.valsalia.global.IntSet;

import java.sql.SQLException;

/**
 * Cursor over the rows marked in a bitmap.
 */
public class BitmapCursor extends BaseCursor {
    protected transient Bitmap bitmap;
    /**
     * Number of marked rows passed, 0-based. position is the bit index, so getRow returns
     * rowOffset.
     */
    private int rowOffset = 0;

    /**
     * Create a cursor over the given bitmap.
     *
     * @param bitmap    Bitmap that marks valid rows
     */
    public BitmapCursor(Bitmap bitmap, boolean increment) {
        super(increment, 0);
        this.bitmap = bitmap;
        // Position 0 means before-first. stepBy stops at position <= 0, so bit 0 is never returned
        // as a row.
        this.position = 0;
    }

    /**
     * Returns the size of the underlying bitmap.
     */
    public int getBitmapSize() {
        return this.bitmap.getSize();
    }

    /**
     * Set position from byte array.
     *
     * @param arr bytes of position to seek
     */
    public void setPositionFromBytes(byte[] arr) {
        this.setPosition(ByteConverter.toInt(arr));
    }

    /**
     * Set position of the bitmap.
     *
     * @param position new position
     */
    public synchronized void setPosition(int position) {
        // Copy a shared bitmap before changing it
        if (shared) {
            // A shared bitmap is copied before any change, so other holders keep the old bits.
            this.bitmap = new Bitmap(bitmap);
            shared = false;
        }
        // A count of -1 forces the count to be recomputed later.
        bitmap.setCount(-1);
        bitmap.setPosition(position);
    }

    /**
     * Mark the given row in the bitmap.
     */
    public synchronized void setRowFlag(int rowId) {
        if (shared) {
            this.bitmap = new Bitmap(bitmap);
            shared = false;
        }
        bitmap.setCount(-1);    // Force recount
        bitmap.setBit(rowId);
    }

    /**
     * Mark the given row in the bitmap and set the position from byte array.
     */
    public synchronized void setRowFlagFromBytes(int position, byte[] rowIdArray) {
        if (shared) {
            this.bitmap = new Bitmap(bitmap);
            shared = false;
        }
        bitmap.setCount(-1);    // Force recount
        bitmap.setBit(position);
        // The int argument is the bit that gets set; the byte array gives the new position.
        bitmap.setPosition(ByteConverter.toInt(rowIdArray));
    }

    /**
     * Count of rows in the cursor.
     */
    public int getRowCount() {
        return bitmap.cardinality();
    }

    /**
     * Reset position to before first object.
     */
    public void rewind() throws SQLException {
        position = 0;
        rowOffset = 0;
    }

    /**
     * Move to end of the cursor.
     */
    public void moveAfterLast() {
        position = bitmap.length();
        rowOffset = bitmap.cardinality();
    }

    /**
     * Get ordinal row number (1-based).
     */
    public int getRow() throws SQLException {
        return rowOffset;
    }

    /**
     * Move forward or backward by specified offset.
     *
     * @param offset how much the cursor is moved. May be negative.
     */
    public boolean moveRelative(int offset) throws SQLException {
        if (offset == 0) {
            // With offset 0, true means the current position lies strictly inside the bitmap.
            if (position > 0 && position < this.bitmap.length()) {
                return true;
            }
            if (position <= 0) {
                rewind();
            } else {
                moveAfterLast();
            }
            return false;
        }
        int step = 1;
        if (offset < 0) {
            step = -1;
            // A negative offset becomes |offset| backward steps. Movement stops at the first step
            // that finds no row.
            offset = -offset;
        }
        for (int i = 0; i < offset; i++) {
            if (!stepBy(step)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Auxilary: move one record forward or backward.
     *
     * @param offset 1 means one record forward and -1 for one record backward
     * @return true if there is a record on target position.
     */
    private boolean stepBy(int offset) throws SQLException {
        int[] arr = bitmap.getWords();
        int l = bitmap.length();
        while (true) {
            position = position + offset;
            if (position <= 0 || position >= l) {
                break;
            }
            if (IntArrayUtil.bitAt(arr, position) == 1) {
                rowOffset += offset;
                return true;
            }
        }
        // On leaving the range, the step still counts. Past the end, the count of rows passed before
        // that step is stored in the bitmap before moveAfterLast resets rowOffset to the cardinality.
        rowOffset += offset;
        if (position <= 0) {
            rewind();
        } else {
            bitmap.setCount(rowOffset - offset);
            moveAfterLast();
        }
        return false;
    }

    /**
     * Get current position bytes.
     */
    public byte[] getPositionBytes() {
        return com.valsalia.global.ByteConverter.toBytes(position);
    }

    /**
     * Get current position.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Move to specified row.
     *
     * @param row Desired row location.
     */
    protected int moveToRow(int row) throws SQLException {
        // row is measured against rowOffset. Example: rowOffset 2 and row 5 give 3 forward steps.
        moveRelative(row - this.rowOffset);
        return getPosition();
    }

    /**
     * Get intersection of 2 cursors.
     */
    protected final static BaseCursor intersect(BitmapCursor one, BitmapCursor another) {
        // Cursors built from intersections always pass false for increment.
        return new BitmapCursor(Bitmap.intersect(one.bitmap, another.bitmap), false);
    }

    /**
     * Get intersection of a cursor and a set.
     */
    protected final static BaseCursor intersectWith(BitmapCursor thiz, IntSet intarr0) {
        return new BitmapCursor(Bitmap.intersectWith(thiz.bitmap, intarr0), false);
    }
}
