/*
 * Turns an IntBitmap into a scrollable row cursor. current is the bit index being visited and
 * position counts the rows stepped over from zero, so getRow reports position + 1. moveRelative
 * breaks a jump into single steps taken by advance, which walks bit indices in one direction until
 * BitmapUtil.contains finds one in the bitmap's rows. Every method that mutates the bitmap first
 * swaps in a new IntBitmap built from it while shared is set.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BitmapCursor extends ResultSetHandle
{
    public BitmapCursor(com.valsalia.global.IntBitmap disk, boolean condition) {
        super(condition, 0);
        bitmap = disk;
        current = 0;
    }

    public int getBitmapSize() {
        return bitmap.getSize();
    }

    public void seekRowBytes(byte row[]) {
        seekRow(com.valsalia.global.ByteUtil.toInt(row));
    }

    /**
     * Runs truncate(-1) before adding n; seekBit and seekBytes follow the same order of shared
     * check, then truncate, then set.
     */
    public synchronized void seekRow(int n) {
        if (shared) {
            bitmap = new com.valsalia.global.IntBitmap(bitmap);
            shared = false;
        }
        bitmap.truncate(-1);
        bitmap.addRow(n);
    }

    public synchronized void seekBit(int n) {
        if (shared) {
            bitmap = new com.valsalia.global.IntBitmap(bitmap);
            shared = false;
        }
        bitmap.truncate(-1);
        bitmap.setBit(n);
    }

    public synchronized void seekBytes(int n, byte row[]) {
        if (shared) {
            bitmap = new com.valsalia.global.IntBitmap(bitmap);
            shared = false;
        }
        bitmap.truncate(-1);
        bitmap.setBit(n);
        bitmap.addRow(com.valsalia.global.ByteUtil.toInt(row));
    }

    public int getLength() {
        return bitmap.getLength();
    }

    public void resetCursor() throws SQLException {
        position = current = 0;
    }

    public void saveCursor() {
        current = bitmap.getCount();
        position = bitmap.getLength();
    }

    public int getRow() throws SQLException {
        return position + 1;
    }

    /**
     * A target of 0 returns true only while current lies strictly between 0 and getCount();
     * otherwise it parks the cursor at the start or the end and returns false. Any other target
     * becomes |target| calls to advance in the sign's direction, e.g. -3 is three advance(-1)
     * calls, and the move fails on the first step that runs off an end.
     */
    public boolean moveRelative(int target) throws SQLException {
        if (target == 0) {
            if (current > 0 && current < bitmap.getCount()) {
                return true;
            }
            if (current <= 0) {
                resetCursor();
            } else {
                saveCursor();
            }
            return false;
        } else {
            int b = 1;
            if (target < 0) {
                b = -1;
                target = -target;
            }
            for (int i = 0; i < target; i++) {
                if (!advance(b)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Running off an end still shifts position by offset. The low end rewinds to 0, while the high
     * end truncates the bitmap at position and saves, so current and position record the end.
     */
    private synchronized boolean advance(int offset) throws SQLException {
        int rows[] = bitmap.getRows();
        int count = bitmap.getCount();
        do {
            current += offset;
            if (current <= 0 || current >= count) {
                break;
            }
            if (com.valsalia.global.BitmapUtil.contains(rows, current) == 1) {
                position += offset;
                return true;
            }
        } while (true);
        position += offset;
        if (current <= 0) {
            resetCursor();
        } else {
            if (shared) {
                bitmap = new com.valsalia.global.IntBitmap(bitmap);
                shared = false;
            }
            bitmap.truncate(position);
            saveCursor();
        }
        return false;
    }

    public byte[] getRowBytes() {
        return com.valsalia.global.ByteUtil.toBytes(current);
    }

    public int getPos() {
        return current;
    }

    protected transient com.valsalia.global.IntBitmap bitmap;

    private int position = 0;

    /**
     * For example, row 5 from position 2 becomes moveRelative(3).
     */
    protected int moveToRowNumber(int row) throws SQLException {
        moveRelative(row - position);
        return getPos();
    }

    protected static final ResultSetHandle intersect(BitmapCursor first, BitmapCursor second) {
        return new BitmapCursor(com.valsalia.global.IntBitmap.intersect(first.bitmap, second.bitmap), false);
    }

    protected static final ResultSetHandle intersectWith(BitmapCursor cursor, com.valsalia.global.BitmapSet index) {
        return new BitmapCursor(com.valsalia.global.IntBitmap.intersect(cursor.bitmap, index), false);
    }
}
