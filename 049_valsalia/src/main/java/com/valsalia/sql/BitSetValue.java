/*
 * Wraps a BatchResult of record numbers as a RecordCursor that is read by position and changed in
 * place. While unique is true, each of the three synchronized mutators first replaces bits with a
 * new BatchResult built from it and then clears the flag, so this replacement happens at most once
 * per instance. The static helpers build a new cursor from two inputs, with unique false and the
 * first argument's scanOrder.
 */
package com.valsalia.sql;

import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;

public class BitSetValue extends RecordCursor {
    protected transient BatchResult bits;

    public BitSetValue(BatchResult bits, boolean unique, int outputSetting) {
        super(unique, outputSetting);
        this.bits = bits;
    }

    /**
     * Fills a new BatchResult with the record numbers of s in position order while holding the
     * monitor of s, and starts with unique false.
     */
    public BitSetValue(ValueBuffer s) {
        super(false, s.scanOrder);

        synchronized (s) {
            this.bits = new BatchResult(s.rowCount());

            for (int i = 0; i < s.rowCount(); i++) {
                bits.add(s.getRecordNumberAt(i));
            }
        }
    }

    public int rowCount() {
        return bits.size();
    }

    /**
     * Hands index to bits.add after the unique check; removeEntry reaches this method with its key
     * bytes turned into an int by CharUtil.toInt.
     */
    public synchronized void deleteAt(int index) {
        if (unique) {
            bits = new BatchResult(bits);
            unique = false; // copy the shared set before the first change
        }

        bits.add(index);
    }

    public synchronized void setIndexEntry(int offset) {
        if (unique) {
            bits = new BatchResult(bits);
            unique = false; // copy the shared set before the first change
        }

        bits.remove(offset);
    }

    /**
     * Inserts the int from CharUtil.toInt(k) at position index of bits.
     */
    public synchronized void insertEntry(int index, byte[] k) {
        if (unique) {
            bits = new BatchResult(bits);
            unique = false; // copy the shared set before the first change
        }

        bits.insert(index, CharUtil.toInt(k));
    }

    protected int getRecordNumberAt(int index) {
        return bits.get(index);
    }

    public void removeEntry(byte[] k) {
        deleteAt(CharUtil.toInt(k));
    }

    protected static final RecordCursor union(BitSetValue bitmapIndex1,
                                            BitSetValue bitmapIndex2) {
        BatchResult result = BatchResult.merge(bitmapIndex1.bits,
                                                 bitmapIndex2.bits);

        return new BitSetValue(result, false, bitmapIndex1.scanOrder);
    }

    protected static final RecordCursor unionWithIndex(BitSetValue bitmapIndex,
                                                     BitmapIterator bi) {
        BatchResult result = BatchResult.merge(bitmapIndex.bits,
                                                 bi.bits.toBatchResult());

        return new BitSetValue(result, false, bitmapIndex.scanOrder);
    }

    protected static final RecordCursor unionWithLink(BitSetValue bitmapIndex,
                                                    IntSetValue li) {
        // Uses RangeSet.selectIn on this cursor's bits and the bitSet of li; unionFromLink calls
        // selectFrom with the two arguments swapped and keeps the scanOrder of li.
        BatchResult result = RangeSet.selectIn(bitmapIndex.bits,
                                                   li.bitSet);

        return new BitSetValue(result, false, bitmapIndex.scanOrder);
    }

    protected static final RecordCursor unionFromLink(IntSetValue li,
                                                    BitSetValue bitmapIndex) {
        BatchResult result = RangeSet.selectFrom(li.bitSet,
                                                     bitmapIndex.bits);

        return new BitSetValue(result, false, li.scanOrder);
    }
}
