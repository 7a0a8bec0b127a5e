package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.BitUtil;
import com.dorlafen.global.Bitmap;
import com.dorlafen.global.ByteCodec;

/**
 * Cursor over the set bits of a {@link Bitmap Bitmap}.
 * <p>
 */
public class BitmapCursor extends ByteCursor {
    /**
     * Shared with the cursor's creator while forward is set; the setters replace it with a private
     * copy before their first write.
     */
    protected transient Bitmap bitset;
    private long count = 0;

    /**
     * The cursor starts at position 0, before any bit, with count 0. Bit 0 is never reported,
     * because advance treats position 0 as out of range.
     */
    public BitmapCursor(Bitmap bitset, boolean total) {
        super(total, 0);
        this.bitset = bitset;
        this.position = 0;
    }

    public long getSize() {
        return bitset.getSize();
    }

    /**
     * Sets the given bit, copying a shared bitmap first.
     */
    public synchronized void setLong(long data) {
        // Copy once, then clear forward, so this and later writes go to the copy and never to the
        // bitmap passed in.
        if (forward) {
            bitset = new Bitmap(bitset);
            forward = false;
        }
        // The stored count is set to -1 before a bit changes, because the old count no longer
        // matches the bits.
        bitset.setCount( -1);
        bitset.set(data);
    }

    /**
     * Sets the bit at the given index, copying a shared bitmap first.
     */
    public synchronized void setFlags(int bit) {
        if (forward) {
            bitset = new Bitmap(bitset);
            forward = false;
        }
        bitset.setCount( -1);
        bitset.setIndex(bit);
    }

    /**
     * Sets the bit at the given index and the bit of the row key of the
     * given object, copying a shared bitmap first.
     */
    public synchronized void setObject(int index, Object data) {
        if (forward) {
            bitset = new Bitmap(bitset);
            forward = false;
        }
        bitset.setCount( -1);
        bitset.setIndex(index);
        bitset.set(RowKeyUtil.toLong(data));
    }

    public long getRowCount() {
        return bitset.getCount();
    }

    public void reset() throws SQLException {
        position = 0;
        count = 0;
    }

    /**
     * Parks the cursor past the last bit, with count one more than the bitmap's count, so the
     * offset there is N+1 and a step back lands on the last set bit with offset N.
     */
    public void mark() {
        position = bitset.bitLength();
        count = bitset.getCount() + 1;
    }

    /**
     * The offset is count, which already counts the current set bit: 0 before the first, 1 on it.
     */
    public long getOffset() throws SQLException {
        return count;
    }

    /**
     * A step of 0 only reports whether the cursor is inside (0, bitLength). If it is outside, it
     * snaps to the start or the end. A negative n moves backward |n| set bits.
     */
    public boolean skip(long n) throws SQLException {
        if (n == 0) {
            if ( (position <= 0) || (position >= bitset.bitLength())) {
                if (position <= 0) {
                    reset();
                }
                else {
                    mark();
                }
                return false;
            }
            else {
                return true;
            }
        }

        int i = 1;
        if (n < 0) {
            i = -1;
            n = -n;
        }

        for (int m = 0; m < n; m++) {
            if (!advance(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the cursor by the given step to the next set bit.
     */
    private boolean advance(int i) throws SQLException {
        int[] bits = bitset.words();
        long max = bitset.bitLength();
        for (;;) {
            position += i;
            if (position <= 0 || position >= max) {
                break;
            }
            if (BitUtil.getBit(bits, position) == 1) {
                count += i;
                return true;
            }
        }

        // Count moves by i even when no set bit was found, so past the end it is one more than the
        // number of set bits, which the bitmap keeps. setCount must run before mark, because mark
        // reads the count back from the bitmap.
        count += i;
        if (position <= 0) {
            reset();
        }
        else {
            bitset.setCount(count - 1);
            mark();
        }
        return false;
    }

    public byte[] getBytes() {
        return ByteCodec.toBytes(position);
    }

    public long getCurrentValue() {
        return position;
    }

    /**
     * Moves relative to the current count. With count 3 and offset 5 the cursor skips 2 set bits.
     */
    protected long getValueAt(long offset) throws SQLException {
        skip(offset - count);
        return getCurrentValue();
    }

    protected final static ByteCursor intersect(BitmapCursor data1, BitmapCursor data2) {
        return new BitmapCursor(Bitmap.intersect(data1.bitset, data2.
                                                   bitset), false);
    }

    protected final static ByteCursor intersectWith(BitmapCursor data1, RangeList rs) {
        return new BitmapCursor(Bitmap.intersectWith(data1.bitset, rs), false);
    }
}
