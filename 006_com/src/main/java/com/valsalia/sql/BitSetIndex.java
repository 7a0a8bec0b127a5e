/*
 * Sorted-lookup index held as an IntList of ints. It can be filled from a BinaryColumn, a visitor,
 * an expression or raw row bytes. Static helpers intersect it with other indexes or with a row
 * bitmap. Each intersection returns a new non-trash BitSetIndex that keeps the first argument's
 * order. getValue and apply work as a pair: getValue builds sorted lookup arrays once, and apply
 * searches them for each expression value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.IntList;
import java.sql.SQLException;

public class BitSetIndex extends ExecutableCommand {
    public BitSetIndex(IntList s, boolean trash, int sortOrder) {
        super(trash, sortOrder);
        bitset = s;
    }

    public BitSetIndex(BinaryColumn cl) {
        super(false, cl.order);
        // Holds cl's monitor for the whole read, so size() and getIntAt() are called under one
        // lock.
        synchronized (cl) {
            bitset = new IntList(cl.size());
            for (int i = 0; i < cl.size(); ++i) {
                bitset.add(cl.getIntAt(i));
            }
        }
    }

    public int size() {
        return bitset.size();
    }

    /**
     * Decodes an int from the leading bytes of rowData and adds it to the list.
     */
    public void append(byte[] rowData) {
        int i = ByteUtils.toInt(rowData);
        truncate(i);
    }

    /**
     * When descending is set, the list is first replaced by a new IntList built from it and the
     * flag is cleared. Each mutator below does this before changing anything.
     */
    public synchronized void truncate(int rowIndex) {
        if (descending) {
            bitset = new IntList(bitset);
            descending = false;
        }
        bitset.add(rowIndex);
    }

    public synchronized void setNull(int columnIndex) {
        if (descending) {
            bitset = new IntList(bitset);
            descending = false;
        }
        // Removes by position, so every later element shifts down one place.
        bitset.remove(columnIndex);
    }

    public synchronized void setBytes(int columnIndex, byte[] buffer2) {
        if (descending) {
            bitset = new IntList(bitset);
            descending = false;
        }
        bitset.set(columnIndex, ByteUtils.toInt(buffer2));
    }

    protected int getIntAt(int rowOrder) {
        return bitset.get(rowOrder);
    }

    protected static final SequenceCursor intersect(BitSetIndex b1, BitSetIndex b2) {
        return new BitSetIndex(IntList.intersect(b1.bitset, b2.bitset), false, b1.order);
    }

    protected static final SequenceCursor intersect(BitSetIndex b, RowCursor lc) {
        return new BitSetIndex(IntList.filter(b.bitset, lc.bits.words()), false, b.order);
    }

    protected static final SequenceCursor combine(BitSetIndex b1, BinaryValue b2) {
        return new BitSetIndex(IntList.intersect(b1.bitset, b2.buffer), false, b1.order);
    }

    protected static final SequenceCursor combine(BinaryValue b1, BitSetIndex b2) {
        return new BitSetIndex(IntList.intersect(b1.buffer, b2.bitset), false, b1.order);
    }

    /**
     * Any exception from the RowCountTracker path, including a failed cast, falls back to reading
     * v as BinaryVisitor. An error there propagates.
     */
    protected void process(CommandVisitor v) {
        try {
            truncate(((RowCountTracker) v).count);
        } catch (Exception ex) {
            append(((BinaryVisitor) v).data);
        }
    }

    protected void readFrom(AbstractExpression expression) throws SQLException {
        truncate(expression.intValue());
    }

    protected Object getValue() throws SQLException {
        // toArray may return a longer array, so only the first size() entries are copied.
        int[] indices = new int[bitset.size()];
        System.arraycopy(bitset.toArray(), 0, indices, 0, bitset.size());
        int[] ids = new int[indices.length];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = i;
        }
        // ids starts as 0..n-1 and is passed with indices, so each entry of ids keeps the original
        // list position of its number.
        ByteArrayUtil.sortParallel(indices, ids, 0, indices.length);
        return new Object[]{indices, ids};
    }

    protected int apply(Object expr, AbstractExpression expression) throws SQLException {
        Object[] oo = (Object[]) expr;
        int[] numbers = (int[]) oo[0];
        int[] ids = (int[]) oo[1];
        // Arrays.binarySearch needs numbers sorted ascending, as getValue leaves them. Example:
        // numbers [10,20,30], ids [1,2,0]. Looking up 20 finds index 1 and returns 2. Looking up
        // 25 returns -3, the negative insertion point, unchanged.
        int i = java.util.Arrays.binarySearch(numbers, expression.intValue());
        return i >= 0 ? ids[i] : i;
    }

    protected transient IntList bitset;
}
