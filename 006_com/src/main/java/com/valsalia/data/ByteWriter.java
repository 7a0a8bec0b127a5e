package com.valsalia.data;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.ScheduledTask;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Spools fixed-length records and gives them back in key order: the index builds' sorter
 * (ListenerDispatcher emits key and row number, the index formats bulk-load them by readKey and
 * readEntry) and the result cursors' row store (ColumnKeys emits one record per joined row, with
 * its sort key first and each table's row id in its slot after the key, then walks them by move).
 * finish sorts the records by their first keyLength bytes, unsigned; equal keys keep the order
 * they were emitted in.
 */
public class ByteWriter {
    private final int recordLength;
    private final int keyLength;
    /** The width of each row-id slot; slot i starts at keyLength plus the widths before it. */
    private final int[] slotWidths;
    /** Each key column's offset and width, and whether it is cut to a 20-byte slot. */
    private final int[] offsets;
    private final int[] widths;
    private final boolean[] cut;
    private final int idLength;
    private final RowBatch source;
    private final ConnectionConfig config;
    private final String charSet;
    private byte[][] records = new byte[16][];
    private int count = 0;
    private int position = -1;
    private int limit = Integer.MAX_VALUE;

    public ByteWriter(int type, int recordLength, int keyLength, boolean[] flags, int[] scales, int[] sizes, int varLength, int[] slotWidths, RowBatch source, ScheduledTask task, ConnectionConfig config, String charSet) {
        this.recordLength = recordLength;
        this.keyLength = keyLength;
        this.slotWidths = slotWidths;
        this.offsets = scales;
        this.widths = sizes;
        this.cut = flags;
        this.idLength = varLength;
        this.source = source;
        this.config = config;
        this.charSet = charSet;
    }

    /** Adds a copy of the record's first recordLength bytes. */
    public void emit(byte[] record, int flags) {
        if (count == records.length) {
            records = Arrays.copyOf(records, count * 2);
        }
        records[count++] = Arrays.copyOf(record, recordLength);
    }

    /** Sorts the emitted records by key and places the cursor before the first. */
    public void finish(int flags) {
        Arrays.sort(records, 0, count, (a, b) -> Arrays.compareUnsigned(a, 0, keyLength, b, 0, keyLength));
        position = -1;
    }

    /**
     * Adds the ROLLUP (rollup true) or CUBE (false) rows of the sorted grouping records, after the
     * sibling release's sorter (005 ExternalSorter.expandFlags), and sorts again; null adds none.
     * Each copy fills its rolled-up key columns with 0xFF bytes (a cut column's first byte 0) and
     * writes the mask of those columns (column k's bit is 1 << (n - 1 - k)), big-endian, into the
     * key's last bytes and where the row batch's cells start, whose null indicator reads it. ROLLUP
     * gives masks 1, 11, 111 ...; CUBE adds every other mask but all and none, its copies' first key
     * byte 0xFF when nullsLast.
     */
    public void bindConditions(Boolean rollup, boolean nullsLast, byte[] row, int flags) throws SQLException {
        if (rollup == null || count == 0) {
            return;
        }
        int n = offsets.length;
        byte[][] fillers = new byte[n][];
        for (int k = 0; k < n; k++) {
            fillers[k] = new byte[widths[k]];
            Arrays.fill(fillers[k], (byte) -1);
            if (cut[k]) {
                fillers[k][0] = 0;
            }
        }
        int rows = count;
        for (int i = 0; i < rows; i++) {
            System.arraycopy(records[i], 0, row, 0, recordLength);
            for (int j = n - 1; j >= 0; j--) {
                System.arraycopy(fillers[j], 0, row, offsets[j], widths[j]);
                emitMasked(row, (1 << (n - j)) - 1, flags);
            }
        }
        if (rollup == Boolean.FALSE) {
            for (int i = 0; i < rows; i++) {
                for (int mask = (1 << n) - 2; mask > 1; mask--) {
                    if ((mask + 1 & mask) == 0) {
                        continue;
                    }
                    System.arraycopy(records[i], 0, row, 0, recordLength);
                    if (nullsLast) {
                        row[0] = (byte) -1;
                    }
                    for (int k = 0; k < n; k++) {
                        if ((mask & 1 << (n - 1 - k)) != 0) {
                            System.arraycopy(fillers[k], 0, row, offsets[k], widths[k]);
                        }
                    }
                    emitMasked(row, mask, flags);
                }
            }
        }
        finish(flags);
    }

    private void emitMasked(byte[] row, int mask, int flags) throws SQLException {
        int size = (offsets.length + 7) / 8;
        for (int b = 0; b < size; b++) {
            row[keyLength - 1 - b] = (byte) (mask >>> 8 * b);
            row[keyLength + idLength + size - 1 - b] = (byte) (mask >>> 8 * b);
        }
        if (source != null) {
            source.decodeInto(row, keyLength + idLength, config);
        }
        emit(row, flags);
    }

    /**
     * A connect-by node's row list edits, as a row-id list's are (SequenceCursor setNull, setBytes,
     * append; ColumnKeys setNodeSize, setNodeBytes, appendNodeBytes): setSpan drops record i,
     * setBytes puts a record's bytes in its place, appendBytes adds one (its first recordLength
     * bytes).
     */
    public void setSpan(int i) {
        System.arraycopy(records, i + 1, records, i, --count - i);
    }

    public void setBytes(int i, byte[] record) {
        records[i] = Arrays.copyOf(record, recordLength);
    }

    public void appendBytes(byte[] record, int extraLen) {
        emit(record, 0);
    }

    public int getCount() {
        return Math.min(count, limit);
    }

    /** The room a spool of this writer's entries starts with: its records' bytes. */
    public int getBufferSize() {
        return Math.max(1, count) * recordLength;
    }

    /** Copies record i's key into buf and gives its length. */
    public int readKey(int i, byte[] buf) {
        System.arraycopy(records[i], 0, buf, 0, keyLength);
        return keyLength;
    }

    /** Copies what follows record i's key (an index entry's row number) into buf at offset. */
    public void readEntry(int i, byte[] buf, int offset) {
        System.arraycopy(records[i], keyLength, buf, offset, Math.min(recordLength - keyLength, buf.length - offset));
    }

    /**
     * Writes a key column's value into the row at its offset and width, in the form whose bytes
     * sort as the values do (ValueEncoder; a value cut to a 20-byte slot keeps its first bytes),
     * every byte flipped (255 - b) for a descending column.
     */
    public void addColumn(boolean cut, int sqlType, boolean descending, Object value, byte[] row, int offset,
            int length, byte padByte) throws SQLException {
        ValueEncoder.encode(sqlType, value, row, offset, length, padByte, charSet);
        if (descending) {
            for (int k = 0; k < length; k++) {
                row[offset + k] = (byte) (255 - row[offset + k]);
            }
        }
    }

    /** Writes value into the row's slot, least significant byte first. */
    public void writeBytes(int value, byte[] row, int slot) {
        com.dorlafen.global.ByteUtils.writeInt(value, row, slotOffset(slot), slotWidths[slot]);
    }

    /** Copies a row id's bytes into the row's slot. */
    public void writeBytes(byte[] id, byte[] row, int slot) {
        System.arraycopy(id, 0, row, slotOffset(slot), Math.min(id.length, slotWidths[slot]));
    }

    private int slotOffset(int slot) {
        int offset = keyLength;
        for (int i = 0; i < slot; i++) {
            offset += slotWidths[i];
        }
        return offset;
    }

    /** At most limit records are read. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void reset() {
        position = -1;
    }

    /** Moves by step records; false, where it stays, when that leaves the records. */
    public boolean move(int step) {
        int next = position + step;
        if (next < 0 || next >= getCount()) {
            return false;
        }
        position = next;
        return true;
    }

    /** The current record's row id in slot i. */
    public byte[] getValue(int slot) {
        int offset = slotOffset(slot);
        return Arrays.copyOfRange(records[position], offset, offset + slotWidths[slot]);
    }

    /**
     * Copies the current record into row, where one is given, and sets the row batch's cells back
     * from the bytes at dataOffset, where the writers' decodeInto put them.
     */
    public void fetchRow(byte[] row, int dataOffset, int flags) throws SQLException {
        byte[] record = records[position];
        if (row != null) {
            System.arraycopy(record, 0, row, 0, recordLength);
        }
        if (source != null) {
            source.setStringWithCharset(record, dataOffset, flags, charSet, config);
        }
    }

    public void close() {
        records = new byte[0][];
        count = 0;
        position = -1;
    }
}
