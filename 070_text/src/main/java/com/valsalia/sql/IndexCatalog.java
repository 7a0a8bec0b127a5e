package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.RowCollector;
import com.valsalia.global.StringUtil;
import com.valsalia.index.IndexTree;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A table's indexes, kept up to date as its records change. This class keeps the memory indexes;
 * a driver's file indexes extend it. A catalog file beside a table lists the table's index files,
 * one name a line.
 */
public class IndexCatalog {
  protected final TableBase table;
  private final ArrayList<MemoryIndexEntry> memoryEntries = new ArrayList<>();

  public IndexCatalog(TableBase table) {
    this.table = table;
  }

  /** Adds an index and fills it from the table's live records. */
  void addEntry(MemoryIndexEntry entry, String charset) throws SQLException {
    int count = table.countRecords(true, table.lockTimeout);
    RecordBuffer buffer = new RecordBuffer(1, table.getColumnCount(), table.getRecordLength());
    for (int rec = 1; rec <= count; rec++) {
      buffer.markFilled(0, 1);
      if (table.readRecords(null, rec, 1, buffer, 0) < 1) {
        break;
      }
      if (!table.isRowDeleted(buffer, 0)) {
        entry.tree.insert(key(entry, buffer.data, 0, charset), rec);
      }
    }
    memoryEntries.add(entry);
  }

  private byte[] key(MemoryIndexEntry entry, byte[] row, int offset, String charset) throws SQLException {
    return IndexTree.toKey(table.readValue(row, offset, 0, table.getColumnDef(entry.column), 32, charset), charset);
  }

  public void add(int recNo, byte[] row, int offset, int length, Object variables, String charset) throws SQLException {
    for (MemoryIndexEntry entry : memoryEntries) {
      entry.tree.insert(key(entry, row, offset, charset), recNo);
    }
  }

  public void remove(int recNo, byte[] row, int offset, int length, Object variables, String charset) throws SQLException {
    for (MemoryIndexEntry entry : memoryEntries) {
      entry.tree.delete(key(entry, row, offset, charset), recNo);
    }
  }

  public void update(int recNo, byte[] oldRow, int oldOffset, int oldLength, byte[] newRow, int newOffset, int newLength,
                     Object variables, String charset) throws SQLException {
    int[] all = new int[memoryEntries.size()];
    for (int i = 0; i < all.length; i++) {
      all[i] = i;
    }
    updateSelected(all, recNo, oldRow, oldOffset, oldLength, newRow, newOffset, newLength, variables, charset);
  }

  /** Moves the record's keys in the selected indexes from its old values to its new ones. */
  public void updateSelected(int[] selected, int recNo, byte[] oldRow, int oldOffset, int oldLength, byte[] newRow,
                             int newOffset, int newLength, Object variables, String charset) throws SQLException {
    for (int i : selected) {
      MemoryIndexEntry entry = memoryEntries.get(i);
      entry.tree.delete(key(entry, oldRow, oldOffset, charset), recNo);
      entry.tree.insert(key(entry, newRow, newOffset, charset), recNo);
    }
  }

  /** The indexes whose keys depend on any of the columns. */
  public int[] selectIndexes(TableBase table, int[] columns, boolean fileIndexes) {
    ArrayList<Integer> selected = new ArrayList<>();
    for (int i = 0; i < memoryEntries.size(); i++) {
      for (int column : columns) {
        if (memoryEntries.get(i).column == column) {
          selected.add(i);
          break;
        }
      }
    }
    return selected.stream().mapToInt(Integer::intValue).toArray();
  }

  public void search(MemoryIndexEntry entry, RowCollector rows, Operator operator, Object[] params, ConnectionInfo info,
                     String charset, boolean bitmap) throws SQLException {
    entry.tree.search(rows, operator, entry.toKeys(params, charset));
  }

  /** Empties the indexes, as when every record is gone. */
  public void clear() {
    for (MemoryIndexEntry entry : memoryEntries) {
      entry.tree.clear();
    }
  }

  public void close() throws SQLException {
    memoryEntries.clear();
  }

  /** Takes an index file's name out of a catalog file. */
  public static void removeIndexFile(VirtualFile catalog, VirtualFile indexFile, int accessMode, String charset) throws SQLException {
    if (catalog == null || !catalog.isFile()) {
      return;
    }
    StringBuilder kept = new StringBuilder();
    for (String name : IndexFiles.names(catalog, charset)) {
      if (!name.equalsIgnoreCase(indexFile.getName())) {
        kept.append(name).append(System.lineSeparator());
      }
    }
    RandomFile file = new RandomFile(catalog, 3, 0);
    try {
      file.truncate(0);
      file.write(0, StringUtil.encode(kept.toString(), charset));
    } finally {
      file.close();
    }
  }
}
