package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.RowCollector;

import java.sql.SQLException;

/**
 * The memory indexes of a table, kept up to date as its records are added, changed and removed.
 */
public class MemoryIndexSet {
    protected final TableBase table;
    private ObjectList indexes = new ObjectList(5);

    public MemoryIndexSet(TableBase table) {
        this.table = table;
    }

    /** Adds an index and fills it from the table's records that are not blank. */
    public void add(MemoryIndex index, String encoding) throws SQLException {
        int count = table.getRecordCount(true, table.lockTimeout);
        RowBuffer buffer = new RowBuffer(1, table.getColumnCount(), table.getRecordSize());
        for (int r = 1; r <= count; r++) {
            if (table.readRecords(null, r, 1, buffer, 0) < 1) {
                break;
            }
            if (!table.isBlankRecord(buffer.data, 0)) {
                index.tree.insert(key(index, buffer.data, 0, r, encoding), r);
            }
        }
        indexes.add(index);
    }

    private byte[] key(MemoryIndex index, byte[] row, int offset, int recordNumber, String encoding) throws SQLException {
        return KeyTree.toKey(table.readColumnValue(row, offset, index.definition, recordNumber, encoding), encoding);
    }

    public void put(int recordNumber, byte[] row, int offset, String encoding) throws SQLException {
        for (int i = 0; i < indexes.size(); i++) {
            MemoryIndex index = (MemoryIndex) indexes.get(i);
            index.tree.insert(key(index, row, offset, recordNumber, encoding), recordNumber);
        }
    }

    public void remove(int recordNumber, byte[] row, int offset, String encoding) throws SQLException {
        for (int i = 0; i < indexes.size(); i++) {
            MemoryIndex index = (MemoryIndex) indexes.get(i);
            index.tree.delete(key(index, row, offset, recordNumber, encoding), recordNumber);
        }
    }

    public void update(int recordNumber, byte[] oldRow, int oldOffset, byte[] newRow, int newOffset,
                       String encoding) throws SQLException {
        updateColumns(null, recordNumber, oldRow, oldOffset, newRow, newOffset, encoding);
    }

    /** Moves the record's keys from its old values to its new ones in the selected indexes (null: all). */
    public void updateColumns(int[] selected, int recordNumber, byte[] oldRow, int oldOffset,
                              byte[] newRow, int newOffset, String encoding) throws SQLException {
        int n = selected == null ? indexes.size() : selected.length;
        for (int i = 0; i < n; i++) {
            MemoryIndex index = (MemoryIndex) indexes.get(selected == null ? i : selected[i]);
            index.tree.delete(key(index, oldRow, oldOffset, recordNumber, encoding), recordNumber);
            index.tree.insert(key(index, newRow, newOffset, recordNumber, encoding), recordNumber);
        }
    }

    /** The positions of the indexes over any of the columns. */
    public int[] select(int[] columns) {
        int[] found = new int[indexes.size()];
        int n = 0;
        for (int i = 0; i < indexes.size(); i++) {
            MemoryIndex index = (MemoryIndex) indexes.get(i);
            for (int j = 0; j < columns.length; j++) {
                if (index.column == columns[j]) {
                    found[n++] = i;
                    break;
                }
            }
        }
        return java.util.Arrays.copyOf(found, n);
    }

    public void search(MemoryIndex index, RowCollector rows, FilterColumn condition, byte[][] keys, int timeout) {
        index.tree.search(rows, condition, keys);
    }

    /** Empties the indexes, as when every record is gone. */
    public void clear() {
        for (int i = 0; i < indexes.size(); i++) {
            ((MemoryIndex) indexes.get(i)).tree.clear();
        }
    }

    public void close() {
        indexes = new ObjectList(5);
    }
}
