package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.NameMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.FileIndexEntry;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.RecordContext;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.Updatable;

import java.sql.SQLException;

/**
 * The index files of a text table, each holding one or more indexes (entries). An index's key is
 * an SQL expression over the record, and its condition another; both are read by the SQL parser,
 * whose tables are empty in this release, so a table that has index files stops when they are
 * opened.
 */
class IndexSet extends IndexCatalog {
  final VirtualFile[] indexFiles;
  final FileIndexEntry[][] entries;
  final RecordContext recordContext;

  /** The extension of index files: csx beside a CSV table, idx beside a binary one. */
  static String suffix(boolean cslMode) {
    return cslMode ? "csx" : "idx";
  }

  /** The catalog that lists a table's index files. */
  static VirtualFile fileName(VirtualFile tableFile, boolean cslMode) {
    return TableFileLocator.primaryFile(tableFile, cslMode);
  }

  /**
   * Opens the index files of a table, their names going into names and indexNames; null when it
   * has none.
   */
  static IndexSet create(TextSharedTable table, ObjectList names, NameMap indexNames, int accessMode, int lockType,
                         ConnectionInfo info) throws SQLException {
    ObjectList files = new ObjectList();
    TextTable.collectTableFiles(files, table.getTableFile(), table.hasMemoFile(), accessMode, info, false);
    if (files.isEmpty()) {
      return null;
    }
    return new IndexSet(table, names, indexNames, files.toArray(new VirtualFile[0]), 1, accessMode, info);
  }

  IndexSet(TableBase table, ObjectList names, NameMap indexNames, VirtualFile[] files, int first, int accessMode,
           ConnectionInfo info) throws SQLException {
    super(table);
    indexFiles = files;
    entries = new FileIndexEntry[files.length][];
    recordContext = new RecordContext(table);
    if (files.length > 0) {
      throw SQLState.SQLException("Can't open index file " + files[0]
          + ": its key expressions are read by the SQL parser, which has empty tables in this release.", 0x42000);
    }
  }

  private byte[] key(FileIndexEntry entry, int recNo, byte[] row, int offset, int length, Object variables, String charset) throws SQLException {
    recordContext.setRecord(recNo, row, offset, length);
    if (entry.condition != null && !com.valsalia.expression.Evaluator.test(entry.condition, variables, charset)) {
      return null;
    }
    return entry.toKey(com.valsalia.expression.Evaluator.evaluate(entry.expression, variables, charset), charset);
  }

  /** A new or changed record must not repeat the key of another record in a unique index. */
  void checkKeys(Updatable updatable, int recNo, byte[] oldRow, int oldOffset, int oldLength, byte[] newRow, int newOffset,
                 int newLength, int timeout, Object variables, String charset) throws SQLException {
    for (FileIndexEntry[] file : entries) {
      for (FileIndexEntry entry : file) {
        if (!entry.flags[0]) {
          continue;
        }
        byte[] key = key(entry, recNo, newRow, newOffset, newLength, variables, charset);
        if (key == null) {
          continue;
        }
        com.valsalia.global.IntList found = new com.valsalia.global.IntList(2);
        entry.getTree().search(found, new com.valsalia.sql.Operator(com.valsalia.sql.Operator.EQUAL), new byte[][] { key });
        for (int i = 0; i < found.size(); i++) {
          if (found.get(i) != recNo) {
            throw SQLState.SQLException("Duplicate key in unique index " + entry.name + ".", 0x23000);
          }
        }
      }
    }
  }

  void insertKeys(int recNo, byte[] row, int offset, int length, int timeout, Object variables, String charset) throws SQLException {
    for (FileIndexEntry[] file : entries) {
      for (FileIndexEntry entry : file) {
        byte[] key = key(entry, recNo, row, offset, length, variables, charset);
        if (key != null) {
          entry.getTree().insert(key, recNo);
        }
      }
    }
  }

  void deleteKeys(int recNo, byte[] row, int offset, int length, int timeout, Object variables, String charset) throws SQLException {
    for (FileIndexEntry[] file : entries) {
      for (FileIndexEntry entry : file) {
        byte[] key = key(entry, recNo, row, offset, length, variables, charset);
        if (key != null) {
          entry.getTree().delete(key, recNo);
        }
      }
    }
  }

  void updateKeys(int recNo, byte[] oldRow, int oldOffset, int oldLength, byte[] newRow, int newOffset, int newLength,
                  int timeout, Object variables, String charset) throws SQLException {
    deleteKeys(recNo, oldRow, oldOffset, oldLength, timeout, variables, charset);
    insertKeys(recNo, newRow, newOffset, newLength, timeout, variables, charset);
  }

  /** As updateKeys, for the indexes selectIndexes chose; every index when its key is unknown. */
  void updateSelectedKeys(int[] selected, int recNo, byte[] oldRow, int oldOffset, int oldLength, byte[] newRow,
                          int newOffset, int newLength, int timeout, Object variables, String charset) throws SQLException {
    updateKeys(recNo, oldRow, oldOffset, oldLength, newRow, newOffset, newLength, timeout, variables, charset);
  }

  /** Empties the chosen index files, as when the table's records are gone. */
  void reset(int[] which, int lockType, String charset) {
    for (int i : which) {
      for (FileIndexEntry entry : entries[i]) {
        entry.clear();
      }
    }
  }

  void setAccessMode(int accessMode) {
  }

  /** One getIndexInfo row for each index. */
  ObjectList listEntries(int accessMode, boolean cslMode) {
    ObjectList rows = new ObjectList();
    for (FileIndexEntry[] file : entries) {
      for (FileIndexEntry entry : file) {
        rows.add(new Object[] { null, null, table.getTableName(), !entry.flags[0], null, entry.name,
            java.sql.DatabaseMetaData.tableIndexOther, (short) 1, String.valueOf(entry.expression), "A", null, null,
            entry.condition == null ? null : String.valueOf(entry.condition) });
      }
    }
    return rows;
  }

  @Override
  public int[] selectIndexes(TableBase table, int[] columns, boolean fileIndexes) {
    return new int[0];
  }
}
