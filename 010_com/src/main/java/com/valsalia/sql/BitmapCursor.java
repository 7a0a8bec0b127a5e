/*
 * Steps through the set bits of a BitArray as rowids, where position is both the current bit
 * offset and the rowid, and bitIndex counts the set bits passed. advance repeats advanceBit, which
 * scans one bit at a time and, on running off either end, parks the cursor at 0 through reset or
 * at the end through restorePosition. Each write first swaps a strict cursor's bitmap for a new
 * BitArray built from it.
 */
package com.valsalia.sql;

import com.dorlafen.global.BitUtil;
import com.dorlafen.global.ByteUtil;
import com.valsalia.global.BitArray;
import java.sql.SQLException;

public class BitmapCursor extends ValueCursor {
    protected transient BitArray bitset;
    private long bitIndex=0;

    public BitmapCursor(BitArray bitset, boolean
                        shared) {
        super(shared, 0);
        this.bitset = bitset;
        super.position = 0;
    }

    /**
     * the number of bits in the bitmap
     */
    public long getBitCount() {
        return bitset.length();
    }

    public synchronized void addRaw(long rowid) {
        if(this.strict) {
            bitset = new BitArray(bitset);
            this.strict = false;
        }
        bitset.setIndex( -1);
        bitset.add(rowid);
    }

    public synchronized void setOrder(int trueBit) {
        if(this.strict) {
            bitset = new BitArray(bitset);
            this.strict = false;
        }
        bitset.setIndex( -1);
        bitset.setBit(trueBit);
    }

    public synchronized void setElseValue(int trueBit, Object aValue) {
        if(this.strict) {
            bitset = new BitArray(bitset);
            this.strict = false;
        }
        bitset.setIndex( -1);
        bitset.setBit(trueBit);
        bitset.add(ValueUtil.toLongValue(aValue));
    }

    public long getCount() {
        return bitset.cardinality();
    }

    public void reset() throws SQLException {
        this.position=0;
        this.bitIndex=0;
    }
    /**
     * moves the position to the end of the bitmap
     */
    public void restorePosition() {
        // bitIndex becomes the set-bit count, so the cursor stands past the last set bit, ready
        // for backward moves.
        super.position=bitset.physicalLength();
        this.bitIndex=bitset.cardinality();
    }

    public long getCurrentIndex() throws SQLException {
        return bitIndex;//index is 1-based
    }

    public boolean advance(long range) throws SQLException {
        // A zero range moves nothing. It returns true only when position lies strictly inside the
        // bitmap; otherwise it snaps to the start or end and returns false.
        if (range==0) {
            if (this.position>0&&this.position<this.bitset.physicalLength()) return true;
            if (this.position<=0)
                reset();
            else
                restorePosition();
            return false;
        }
        // A negative range walks backwards, e.g. -3 runs advanceBit(-1) up to three times and
        // stops at the first false.
        int direction = 1;
        if (range < 0) {
            direction = -1;
            range = - range;
        }
        for (int i = 0; i < range; i++) {
            if (!advanceBit(direction))
                return false;
        }
        return true;
    }
    /**
     * Moves position one bit at a time until it lands on a set bit and counts it in bitIndex.
     * Reaching 0 or physicalLength still moves bitIndex, then resets, or stores bitIndex in the
     * bitmap and parks at the end.
     */
    private boolean advanceBit(int direction) throws SQLException {
        int[] bits = bitset.words();
        int physicLen = bitset.physicalLength();
        while (true) {
            this.position += direction;
            if (position <= 0 || position >= physicLen)
                break;
            if (BitUtil.getBit(bits, position) == 1) {
                bitIndex += direction;
                return true;
            }
        }
        bitIndex += direction;
        if (position <= 0) {
            reset();
        } else {
            bitset.setIndex(bitIndex);
            restorePosition();
        }
        return false;
    }

    public byte[] getCurrentBytes() {
           return ByteUtil.toBytes(position);
    }

    public long getCurrentRowid() {
        return position;
    }
    protected long getValueAt(long bitPosition) throws SQLException {
        // Turns an absolute set-bit index into a relative move, e.g. bitIndex 2 and bitPosition 5
        // advance three set bits before the offset is read.
        this.advance(bitPosition-this.bitIndex);
        return getCurrentRowid();
    }
    protected static final ValueCursor union(BitmapCursor one,BitmapCursor other){
        return new BitmapCursor(BitArray.union(one.bitset,other.bitset),false);
    }
    protected static final ValueCursor intersectWith(BitmapCursor one,BitArray other){
        return new BitmapCursor(BitArray.intersect(one.bitset, other),
                              false);
    }
}
