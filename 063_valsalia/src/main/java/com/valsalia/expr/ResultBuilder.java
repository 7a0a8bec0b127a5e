package com.valsalia.expr;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ObjectArrayList;

/**
 * Rows sorted by a leading key (missing from the first commit, written from its callers: the
 * planner's DISTINCT, GROUP BY and ORDER BY stages, and TextTableHandle, which fills one with index
 * entries, a key and a record number, and loads an index tree from it as a RecordSource). A row
 * is entryLength bytes, its first keyLength bytes the key, compared unsigned. Type 'L' (76) keeps
 * every row, equal keys in the order they came; 'R' (82) and 'K' (75, the grouped rows a sink
 * takes) keep the first row of each key. At most maxRows rows are read. Rows are held in memory.
 * After the key and value parts, a row holds the row id of each joined source, one per level.
 */
public class ResultBuilder implements RecordSource {
    private final int type;
    private final int entryLength;
    private final int keyLength;
    private final int[] lengths;
    private final int idsOffset;
    private final RowUpdateSink sink;
    private ObjectArrayList rows = new ObjectArrayList();
    private int maxRows = Integer.MAX_VALUE;
    private int cursor = -1;

    public ResultBuilder(int type, int entryLength, int keyLength, int valueLength, int[] lengths, RowUpdateSink sink,
            OpenOptions config) {
        this.type = type;
        this.entryLength = entryLength;
        this.keyLength = keyLength;
        this.lengths = lengths;
        int ids = 0;
        for (int i = 0; i < lengths.length; i++)
            ids += lengths[i];
        idsOffset = entryLength - ids;
        this.sink = sink;
    }

    /** Adds a copy of the row. */
    public void addRow(byte[] row, int knownRegionNo, String line) {
        byte[] copy = new byte[entryLength];
        System.arraycopy(row, 0, copy, 0, entryLength);
        rows.add(copy);
    }

    /** Sorts the rows by key; but for 'L', only the first row of each key stays. */
    public void finish(int knownRegionNo, String line) {
        Object[] sorted = rows.toArray();
        java.util.Arrays.sort(sorted, (a, b) -> compareKeys((byte[]) a, (byte[]) b));
        rows = new ObjectArrayList(sorted.length);
        for (int i = 0; i < sorted.length; i++) {
            if (type != 'L' && i > 0 && compareKeys((byte[]) sorted[i - 1], (byte[]) sorted[i]) == 0)
                continue;
            rows.add(sorted[i]);
        }
        cursor = -1;
    }

    private int compareKeys(byte[] a, byte[] b) {
        return ArrayUtils.compareByteRanges(a, 0, keyLength, b, 0, keyLength);
    }

    /**
     * Writes the row id of the source at that level into the row: the ids follow the key and value
     * parts, one per level, each as long as that source's row ids.
     */
    public void write(byte[] rowId, byte[] row, int level) {
        int offset = idsOffset;
        for (int i = 0; i < level; i++)
            offset += lengths[i];
        System.arraycopy(rowId, 0, row, offset, Math.min(rowId.length, lengths[level]));
    }

    /** The row id that the source at that level wrote into the current row. */
    public byte[] getPosition(int level) {
        int offset = idsOffset;
        for (int i = 0; i < level; i++)
            offset += lengths[i];
        byte[] rowId = new byte[lengths[level]];
        System.arraycopy((byte[]) rows.get(cursor), offset, rowId, 0, rowId.length);
        return rowId;
    }

    /** Puts row i's bytes in place of the row held there. */
    public void write(int i, byte[] row) {
        rows.set(i, row);
    }

    /** Adds a copy of the row after the rows held, where the cursor reads it last. */
    public void append(byte[] row, int knownRegionNo, String line) {
        addRow(row, knownRegionNo, line);
    }

    /** Room for that many rows at a time; rows held in memory need none. */
    public void setFetchSize(int rows) {
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /** The rows that are read: all of them, up to maxRows. */
    public int count() {
        return rows == null ? 0 : Math.min(rows.size(), maxRows);
    }

    public void beforeFirst() {
        cursor = -1;
    }

    /** Moves step rows, backwards when negative; false once the cursor leaves the rows. */
    public boolean next(int step) {
        cursor = Math.max(-1, Math.min(count(), cursor + step));
        return cursor >= 0 && cursor < count();
    }

    /** Copies the first length bytes of the current row into row; a sink gets back its group's values. */
    public void readRow(byte[] row, int length, int knownRegionNo, String line) {
        byte[] current = (byte[]) rows.get(cursor);
        if (row != null)
            System.arraycopy(current, 0, row, 0, length);
        if (sink != null)
            sink.restore(java.util.Arrays.copyOfRange(current, idsOffset, entryLength));
    }

    public void close() {
        rows = null;
    }

    public int capacity() {
        return rows.size();
    }

    public int size() {
        return count();
    }

    public void readKey(int i, byte[] key) {
        System.arraycopy((byte[]) rows.get(i), 0, key, 0, keyLength);
    }

    public void readEntry(int i, byte[] entry) {
        System.arraycopy((byte[]) rows.get(i), 0, entry, 0, entryLength);
    }
}
