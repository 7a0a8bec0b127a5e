package com.valsalia.country;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.global.ByteCodec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fixed-length rows that a join, an index rebuild or a sort appends one by one and reads back in
 * order of their key: the first keyLength bytes of each row, compared as unsigned bytes (rows with
 * equal keys keep the order they came in). After the key come the row ids of the joined tables
 * (levelSizes bytes each) or an index entry's record pointer. The rows are kept in memory.
 */
public class ExternalSorter {
    private final Object storage;
    private final int recordLength;
    private final int keyLength;
    private final int[] levelSizes;
    private final int[] levelOffsets;
    private final String encoding;
    /** Where each key column sits in a row and its bytes; a size flag 0 marks a column kept encoded. */
    private final int[] offsets;
    private final int[] lengths;
    private final int[] sizeFlags;
    /** The bytes between the key and the row writer's columns (the joined row ids). */
    private final int extraSize;
    private final RowWriter rowWriter;
    private ArrayList<byte[]> rows = new ArrayList<byte[]>();
    private int position = -1;

    public ExternalSorter(Object storage, int recordLength, int keyLength, int[] sizeFlags, int[] offsets,
                          int[] lengths, int extraSize, int[] levelSizes, RowWriter rowWriter, ExecutionContext context,
                          ConnectOptions options, String encoding) {
        this.storage = storage;
        this.recordLength = recordLength;
        this.keyLength = keyLength;
        this.levelSizes = levelSizes;
        this.levelOffsets = new int[levelSizes == null ? 0 : levelSizes.length];
        for (int i = 1; i < levelOffsets.length; i++) {
            levelOffsets[i] = levelOffsets[i - 1] + levelSizes[i - 1];
        }
        this.encoding = encoding;
        this.offsets = offsets;
        this.lengths = lengths;
        this.sizeFlags = sizeFlags;
        this.extraSize = extraSize;
        this.rowWriter = rowWriter;
    }

    /** What the sorter was built over, handed on to whoever writes its rows out. */
    public Object storage() {
        return storage;
    }

    /** Encodes one column's value into its slot of row; a null value leaves the slot zeroed. */
    public void writeField(int sizeFlag, int jdbcType, boolean isNull, Object value, byte[] row, int offset,
                           int length, byte padByte) throws SQLException {
        if (isNull || value == null) {
            java.util.Arrays.fill(row, offset, offset + length, (byte) 0);
        } else {
            KeyFieldCodec.encodeValueInto(jdbcType, value, row, offset, length, padByte, encoding);
        }
    }

    /** Writes a joined table's row id into row, in the place of its level. */
    public void encodeFieldInto(long rowId, byte[] row, int level) {
        ByteCodec.writeLong(rowId, row, keyLength + levelOffsets[level], levelSizes[level]);
    }

    /** Copies a joined table's row id, as its cursor holds it in bytes, into row at its level. */
    public void write(byte[] rowId, byte[] row, int level) {
        System.arraycopy(rowId, 0, row, keyLength + levelOffsets[level], levelSizes[level]);
    }

    public void appendRow(byte[] row, int mode) {
        byte[] copy = new byte[recordLength];
        System.arraycopy(row, 0, copy, 0, Math.min(recordLength, row.length));
        rows.add(copy);
    }

    /** Ends the appending and puts the rows in key order. */
    public void finish(int mode) {
        Collections.sort(rows, new Comparator<byte[]>() {
            public int compare(byte[] a, byte[] b) {
                for (int i = 0; i < keyLength; i++) {
                    int d = (a[i] & 0xff) - (b[i] & 0xff);
                    if (d != 0) {
                        return d;
                    }
                }
                return 0;
            }
        });
        position = -1;
    }

    /**
     * Adds the grouping rows of ROLLUP (all TRUE) or CUBE (all FALSE): copies of each row in which
     * key columns are replaced by a filler that sorts after every value (a column kept encoded
     * starts with a zero byte) and a bit mask naming them, the first column's bit highest, is
     * written at the end of the key and at the start of the row writer's columns, whose states are
     * then taken up from the row. ROLLUP replaces the last column, then the last two, up to all of
     * them; CUBE then adds every other combination, with the first key byte 0xFF when nullsLast.
     * Nothing is added when all is null or there is no row; the rows are sorted again.
     */
    public void complete(Boolean all, boolean nullsLast, byte[] array, int mode) throws SQLException {
        int rowCount = rows.size();
        if (all == null || rowCount == 0) {
            return;
        }
        int length = offsets.length;
        byte[][] defaults = new byte[length][];
        for (int i = 0; i < length; i++) {
            defaults[i] = new byte[lengths[i]];
            java.util.Arrays.fill(defaults[i], (byte) -1);
            if (sizeFlags != null && sizeFlags[i] == 0) {
                defaults[i][0] = 0;
            }
        }
        int flagSize = (length + 7) / 8;
        int flagOffset = keyLength - flagSize;
        int[] flags = new int[length];
        for (int j = length - 1; j >= 0; j--) {
            // With 3 columns, j = 2 gives 0b001, j = 1 gives 0b011 and j = 0 gives 0b111.
            flags[j] = (1 << (length - j)) - 1;
        }
        for (int i = 0; i < rowCount; i++) {
            readEntry(i, array);
            // The fillers accumulate: each copy covers column j and every later one.
            for (int j = length - 1; j >= 0; j--) {
                System.arraycopy(defaults[j], 0, array, offsets[j], lengths[j]);
                appendGroupingRow(array, flags[j], flagOffset, flagSize, mode);
            }
        }
        if (all == Boolean.FALSE) {
            byte[] merge = new byte[array.length];
            for (int i = 0; i < rowCount; i++) {
                readEntry(i, merge);
                if (nullsLast) {
                    merge[0] = (byte) -1;
                }
                // Masks from 2^length - 2 down to 2 that are not contiguous low bits.
                for (int mask = (1 << length) - 2; mask > 1; mask--) {
                    if ((mask + 1 & mask) == 0) {
                        continue;
                    }
                    System.arraycopy(merge, 0, array, 0, array.length);
                    for (int k = length - 1; k >= 0; k--) {
                        if ((mask & (1 << (length - 1 - k))) != 0) {
                            System.arraycopy(defaults[k], 0, array, offsets[k], lengths[k]);
                        }
                    }
                    appendGroupingRow(array, mask, flagOffset, flagSize, mode);
                }
            }
        }
        finish(mode);
    }

    private void appendGroupingRow(byte[] array, int mask, int flagOffset, int flagSize, int mode) throws SQLException {
        for (int b = 0; b < flagSize; b++) {
            byte v = (byte) (mask >>> (8 * (flagSize - 1 - b)));
            array[flagOffset + b] = v;
            array[keyLength + extraSize + b] = v;
        }
        rowWriter.decode(array, keyLength + extraSize, mode);
        appendRow(array, mode);
    }

    /** Keeps only the first limit rows; 0 or less keeps them all. */
    public void setLimit(int limit) {
        while (limit > 0 && rows.size() > limit) {
            rows.remove(rows.size() - 1);
        }
    }

    /** Drops the row at a zero-based position, as a cached result set deletes it. */
    public void limitRows(int row) {
        rows.remove(row);
        if (position >= row) {
            position--;
        }
    }

    /** Gives the row at a zero-based position its table's new row id, as an update moved it. */
    public void updateRow(int row, long rowId) {
        encodeFieldInto(rowId, rows.get(row), 0);
    }

    /** Adds a row for an inserted record, holding its row id. */
    public void setRowBytes(long rowId, int mode) {
        byte[] row = new byte[recordLength];
        encodeFieldInto(rowId, row, 0);
        appendRow(row, mode);
    }

    public long getRowCount() {
        return rows.size();
    }

    public int size() {
        return rows.size();
    }

    public void beforeFirst() {
        position = -1;
    }

    /** Moves by step rows; false once the position has left the rows. */
    public boolean move(long step) {
        long p = position + step;
        position = (int) Math.max(-1, Math.min(p, rows.size()));
        return position >= 0 && position < rows.size();
    }

    /** Copies the current row from offset on into row at the same place. */
    public void loadRow(byte[] row, int offset, int mode) {
        if (row != null) {
            System.arraycopy(rows.get(position), offset, row, offset, Math.min(recordLength, row.length) - offset);
        }
    }

    /** The row id of a joined table, as the current row holds it for the table's level. */
    public long getRowId(int level) {
        return ByteCodec.readLong(rows.get(position), keyLength + levelOffsets[level], levelSizes[level]);
    }

    /** Copies row i's key into buf at offset and gives its length. */
    public int readKey(int i, byte[] buf, int offset) {
        System.arraycopy(rows.get(i), 0, buf, offset, keyLength);
        return keyLength;
    }

    /** Copies what follows row i's key (an index entry's record pointer) into buf at offset. */
    public void writePointer(int i, byte[] buf, int offset) {
        System.arraycopy(rows.get(i), keyLength, buf, offset, Math.min(recordLength - keyLength, buf.length - offset));
    }

    /** Copies row i, its key and what follows, into buf. */
    public void readEntry(int i, byte[] buf) {
        System.arraycopy(rows.get(i), 0, buf, 0, Math.min(recordLength, buf.length));
    }

    public void release() {
        rows = new ArrayList<byte[]>();
        position = -1;
    }
}
