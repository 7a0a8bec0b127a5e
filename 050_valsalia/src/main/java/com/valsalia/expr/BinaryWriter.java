package com.valsalia.expr;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expression.RowProcessor;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.sql.IntListVector;
import com.valsalia.sql.ScrollableCursor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The engine's store of fixed-length rows, sorted by their key bytes when finished, which
 * ExpressionBinder2's nested, join and order stages fill (addRow) and read back as a cursor, and
 * IndexedCursor fills with an index's entries (write) for IndexCursor's bulk load (size, readKey,
 * readEntry). A row is its key bytes, its value bytes, then the bookmark of each joined source
 * (widths gives their lengths), which ByteSource.writeTo puts in and getPosition gives back.
 * Mode 93 keeps one row per key (the first), 95 the same for rows a processor has already run
 * on, 96 every row, so keys may repeat (a plain index, ORDER BY).
 */
public class BinaryWriter {
    private final int mode;
    private final int rowLength;
    private final int keyLength;
    private final int valueLength;
    private final int[] widths;
    private ArrayList<byte[]> rows = new ArrayList<byte[]>();
    private int maxRows = Integer.MAX_VALUE;
    private int position = -1;

    public BinaryWriter(int mode, int rowLength, int keyLength, int valueLength, int[] widths,
            RowProcessor processor, ExecutionContext context) {
        this.mode = mode;
        this.rowLength = rowLength;
        this.keyLength = keyLength;
        this.valueLength = valueLength;
        this.widths = widths;
    }

    /** Adds a row as it is. */
    public void write(byte[] row, int mode, String encoding) throws SQLException {
        rows.add(Arrays.copyOf(row, Math.max(rowLength, row.length)));
    }

    /** Adds a built row: its keys, values and the sources' bookmarks. */
    public void addRow(byte[] row, int mode, String encoding) throws SQLException {
        write(row, mode, encoding);
    }

    /** Puts a source's bookmark into its slot of the row being built. */
    public void putPosition(byte[] row, int level, byte[] bookmark) {
        int offset = keyLength + valueLength;
        for (int i = 0; i < level; i++) {
            offset += widths[i];
        }
        System.arraycopy(bookmark, 0, row, offset, Math.min(bookmark.length, widths[level]));
    }

    /** Sorts the rows by key (stable); but in mode 96 only the first row of each key stays. */
    public void finish(int mode, String encoding) throws SQLException {
        rows.sort((a, b) -> compareKeys(a, b));
        if (this.mode != 96) {
            ArrayList<byte[]> kept = new ArrayList<byte[]>(rows.size());
            for (byte[] row : rows) {
                if (kept.isEmpty() || compareKeys(kept.get(kept.size() - 1), row) != 0) {
                    kept.add(row);
                }
            }
            rows = kept;
        }
        position = -1;
    }

    private int compareKeys(byte[] a, byte[] b) {
        for (int i = 0; i < keyLength; i++) {
            int d = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * WITH CUBE and WITH ROLLUP (a non-null flag) add the super-aggregate rows, which need the
     * aggregate merge of the grouping stage; that is not in this release's files.
     */
    public void applyOrder(Boolean cube, boolean ordered, byte[] row, int[] positions,
            int[] lengths, int mode, String encoding) throws SQLException {
        if (cube != null) {
            throw new SQLException("GROUP BY WITH CUBE or WITH ROLLUP is not available in this build.");
        }
    }

    public int getCount() {
        return rows.size();
    }

    public int size() {
        return rows.size();
    }

    /** How many entries a reader buffers for these rows. */
    public int sortLimit() {
        return rows.size();
    }

    /** Copies row i's key bytes into key. */
    public void readKey(int i, byte[] key) {
        System.arraycopy(rows.get(i), 0, key, 0, keyLength);
    }

    /** Copies row i's value bytes into entry. */
    public void readEntry(int i, byte[] entry) {
        System.arraycopy(rows.get(i), keyLength, entry, 0, valueLength);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getRowCount() {
        return Math.min(rows.size(), maxRows);
    }

    /** Replaces row i. */
    public void setBytes(int i, byte[] row) {
        rows.set(i, Arrays.copyOf(row, Math.max(rowLength, row.length)));
    }

    public void beforeFirst() {
        position = -1;
    }

    /** Moves by count rows; false past either end. */
    public boolean next(int count) {
        position += count;
        if (position < 0) {
            position = -1;
            return false;
        }
        if (position >= getRowCount()) {
            position = getRowCount();
            return false;
        }
        return true;
    }

    public boolean step(int count) {
        return next(count);
    }

    /** Copies the current row's first length bytes into row. */
    public void fetchRow(byte[] row, int length, int mode, String encoding) throws SQLException {
        if (row != null) {
            System.arraycopy(rows.get(position), 0, row, 0, length);
        }
    }

    public void fetchCurrentRow(byte[] row, int length, int mode, String encoding) throws SQLException {
        fetchRow(row, length, mode, encoding);
    }

    /** The current row's bookmark of source level, as a cursor on that one row. */
    public ScrollableCursor getPosition(int level) throws SQLException {
        int offset = keyLength + valueLength;
        for (int i = 0; i < level; i++) {
            offset += widths[i];
        }
        IntList ids = new IntList(1);
        ids.add((int) ArrayUtil.getLong(rows.get(position), offset, widths[level]));
        ScrollableCursor cursor = new IntListVector(ids, false, 0);
        cursor.move(1);
        return cursor;
    }

    public void close() {
        rows = new ArrayList<byte[]>();
        position = -1;
    }
}
