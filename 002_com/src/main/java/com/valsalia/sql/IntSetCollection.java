/*
 * Keeps a list of long values as a cursor operation; rows are read and written as bytes through
 * ByteCodec. While readOnly is set, each mutating method first replaces the list with new
 * LongList(bits) and clears the flag before changing it. getResult sorts a copy of the values
 * together with their positions. matchKey binary-searches that pair to map a statement's count
 * back to its original position.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.LongList;

import java.sql.SQLException;

public class IntSetCollection extends AbstractCursorOperation {

    protected transient LongList bits;

    public IntSetCollection(LongList bits, boolean readOnly, int direction) {
        super(readOnly, direction);
        this.bits = bits;
    }

    /**
     * Holds src's monitor while reading, so src's synchronized mutators can't interleave with the
     * copy. The new list starts writable.
     */
    public IntSetCollection(IntSetCollection src) {
        super(false, src.direction);
        synchronized (src) {
            bits = new LongList(src.rowCount());
            for (int i = 0; i < src.rowCount(); ++i) {
                bits.add(src.getLongAt(i));
            }
        }
    }

    @Override
    public int rowCount() {
        return bits.getSize();
    }

    @Override
    public void insertRow(byte[] row) {
        // truncateAt appends the decoded value, so inserting a row adds one entry at the end.
        truncateAt(ByteCodec.fromBytes(row));
    }

    @Override
    public synchronized void truncateAt(int value) {
        if (readOnly) {
            bits = new LongList(bits);
            readOnly = false;
        }
        bits.add(value);
    }

    @Override
    public synchronized void deleteAt(int index) {
        if (readOnly) {
            bits = new LongList(bits);
            readOnly = false;
        }
        bits.removeAt(index);
    }

    @Override
    public synchronized void setBytesAt(int index, byte[] data) {
        if (readOnly) {
            bits = new LongList(bits);
            readOnly = false;
        }
        // Stores the decoded int at index, widened to long.
        bits.set(index, ByteCodec.fromBytes(data));
    }

    protected long getLongAt(int index) {
        return bits.get(index);
    }

    @Override
    protected byte[] getBytesAt(int index) {

        return ByteCodec.toBytes(getLongAt(index));
    }

    @Override
    protected int getIntAt(int index) throws SQLException {
        // Narrows to int, so values outside the int range lose their high bits.
        return (int) getLongAt(index);
    }

    protected final static ResultCursor merge(IntSetCollection lhs, IntSetCollection rhs) {
        // The result is writable and takes its direction from lhs alone.
        return new IntSetCollection(LongList.merge(lhs.bits, rhs.bits), false, lhs.direction);
    }

    @Override
    protected synchronized void applyTo(Operation op) {
        // The op is tried as a CompletionFlag first. Any exception, a failed cast included, falls
        // back to BinaryValue.
        if (readOnly) {
            bits = new LongList(bits);
            readOnly = false;
        }
        try {
            bits.add(((CompletionFlag) op).flag);
        } catch (Exception e) {
            // insertRow re-enters a synchronized method on this object, which Java's reentrant
            // monitors allow.
            insertRow(((BinaryValue) op).data);
        }
    }

    @Override
    protected synchronized void insertFrom(SqlStatement stmt) throws SQLException {
        if (readOnly) {
            bits = new LongList(bits);
            readOnly = false;
        }
        bits.add(stmt.getCount());
    }

    /**
     * Returns the stored values sorted, together with their original positions.
     */
    @Override
    protected Object getResult() throws SQLException {
        long[] array = new long[bits.getSize()];
        // Copies just getSize() entries from getData(), so the sort works on a separate array.
        System.arraycopy(bits.getData(), 0, array, 0, bits.getSize());
        int[] indexes = new int[array.length];
        for (int i = 0; i < indexes.length; ++i) {
            indexes[i] = i;
        }
        // Example: values [30, 10, 20] with positions [0, 1, 2] end as [10, 20, 30] with [1, 2,
        // 0].
        ArrayOps.sortPairs(array, indexes, 0, array.length);
        return new Object[]{array, indexes};
    }

    @Override
    protected int matchKey(Object src, SqlStatement stmt) throws SQLException {
        Object[] args = (Object[]) src;
        long[] array = (long[]) args[0];
        int[] indexes = (int[]) args[1];
        // A hit returns the original position; a miss returns the search's negative result
        // unchanged. Example: 20 in [10, 20, 30] is found at 1, which maps to position 2.
        int index = ArrayOps.binarySearch(array, 0, array.length, (long) stmt.getCount());
        return (index >= 0) ? indexes[index] : index;
    }

}
