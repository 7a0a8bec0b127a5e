package com.valsalia.aggregate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;

import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;

/**
 * The sorted key store of an index build. Rows of key bytes followed by the row number are
 * written one by one (writeRow), sorted by finishWrite on their unsigned bytes (the key first,
 * then the big-endian row number), and read back in that order by the B-tree bulk builders
 * (SegmentedIndex.load).
 */
public class IndexKeyWriter {
    private final int rowLength;
    private final int keyLength;
    private final short rowNumberSize;
    private final int[] sortTable;
    private final CancelToken cancel;
    private final StorageConfig config;
    private final String method;
    private final ArrayList<byte[]> rows = new ArrayList<byte[]>();
    /** The row a query's cached result stands on: -1 before the first, the row count after the last. */
    private int position = -1;

    /**
     * Rows of ROWLENGTH bytes: KEYLENGTH key bytes, then ROWNUMBERSIZE row-number bytes. A
     * SORTTABLE of 256 weights orders the key bytes; any other (the empty table) orders them as
     * unsigned bytes. COLUMNTYPES, BIGKEY, OFFSETS, LENGTHS and EXTRA describe the key columns,
     * which the callers have already encoded.
     */
    public IndexKeyWriter(int[] columnTypes, int rowLength, int keyLength, boolean[] bigKey,
            int[] offsets, int[] lengths, short rowNumberSize, int[] sortTable, Object extra,
            CancelToken cancel, StorageConfig config, String method) {
        this.rowLength = rowLength;
        this.keyLength = keyLength;
        this.rowNumberSize = rowNumberSize;
        this.sortTable = sortTable;
        this.cancel = cancel;
        this.config = config;
        this.method = method;
    }

    /**
     * Encodes KEY of SQL type TYPE into KEYLEN bytes of KEYBUF at OFFSET, padded with PADCHAR.
     * Type -2 is a key already encoded as bytes. A big key (longer than its slot) keeps its first
     * KEYLEN bytes, which sort as the whole key does.
     */
    public void write(boolean bigKey, int type, boolean flag, Object key, byte[] keyBuf,
            int offset, int keyLen, byte padChar) throws SQLException {
        if (type == -2) {
            byte[] bytes = (byte[]) key;
            int n = Math.min(bytes.length, keyLen);
            System.arraycopy(bytes, 0, keyBuf, offset, n);
            for (int i = n; i < keyLen; i++) {
                keyBuf[offset + i] = padChar;
            }
        } else {
            ValueCodec.objectToBytesPadded(type, key, keyBuf, offset, keyLen, padChar, method);
        }
    }

    /** Adds a copy of ROW (key and row number). */
    public void writeRow(byte[] row, int maxPages) throws SQLException {
        byte[] r = new byte[rowLength];
        System.arraycopy(row, 0, r, 0, Math.min(rowLength, row.length));
        rows.add(r);
    }

    /** Ends the writing: sorts the rows. */
    public void finishWrite(int maxPages) throws SQLException {
        if (cancel != null) {
            cancel.checkState();
        }
        rows.sort(new Comparator<byte[]>() {
            public int compare(byte[] a, byte[] b) {
                for (int i = 0; i < rowLength; i++) {
                    int x = weight(a[i], i), y = weight(b[i], i);
                    if (x != y) {
                        return x < y ? -1 : 1;
                    }
                }
                return 0;
            }
        });
    }

    private int weight(byte b, int position) {
        int u = b & 0xFF;
        return position < keyLength && sortTable != null && sortTable.length == 256 ? sortTable[u] : u;
    }

    public int getRowCount() {
        return rows.size();
    }

    public void close() {
        rows.clear();
    }

    /** Puts the read position before the first row, as a cached result starts again. */
    public void beforeFirst() {
        position = -1;
    }

    /** Moves the read position by OFFSET rows; false when that leaves the rows (it then stands before the first or after the last). */
    public boolean move(int offset) {
        position = Math.max(-1, Math.min(rows.size(), position + offset));
        return position >= 0 && position < rows.size();
    }

    /** The row the read position stands on. */
    public int getPosition() {
        return position;
    }

    /** Puts the read position after the last row. */
    public void afterLast() {
        position = rows.size();
    }

    /** Copies row I (key and row number) into ROW. */
    public void readRow(int i, byte[] row) {
        System.arraycopy(rows.get(i), 0, row, 0, Math.min(rowLength, row.length));
    }

    /** Copies the key of row I into BUF and gives its length. */
    public int readRowLength(int i, byte[] buf) {
        int n = Math.min(keyLength, buf.length);
        System.arraycopy(rows.get(i), 0, buf, 0, n);
        return n;
    }

    /** Puts the row number of row I into ROW after its KEYLEN key bytes. */
    public void writeRow(int i, byte[] row, int keyLen) {
        System.arraycopy(rows.get(i), keyLength, row, keyLen, rowNumberSize);
    }

    /** Copies the key of row I into KEY at OFFSET. */
    public void readKey(int i, byte[] key, int offset) {
        System.arraycopy(rows.get(i), 0, key, offset, Math.min(keyLength, key.length - offset));
    }

    /** Copies the key of row I into KEY and gives its length. */
    public int readKeyBytes(int i, byte[] key) {
        return readRowLength(i, key);
    }

    /** Puts the row number of row I at the start of ENTRY. */
    public void readEntry(long i, byte[] entry) {
        System.arraycopy(rows.get((int) i), keyLength, entry, 0, rowNumberSize);
    }

    /** The length of one stored row. */
    public int getBlockSize() {
        return rowLength;
    }

    public StorageConfig getStorageContext() {
        return config;
    }
}
