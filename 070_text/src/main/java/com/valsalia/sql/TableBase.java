package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.RecordLock;
import com.valsalia.concurrent.SharedTable;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.LruCache;
import com.valsalia.global.NameMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableContext;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * A table file shared by the sessions of a VM: its records, its indexes and its record locks. A
 * driver's table class reads and writes the records; the statements that call the hooks below
 * run in the SQL engine.
 */
public abstract class TableBase extends SharedTable {
  protected VirtualFile tableFile;
  protected final int lockTimeout;
  protected final int cacheSize;
  /** Charset of the table's text. */
  protected String encoding;
  /** A record with every column empty, which new records start from. */
  protected byte[] blankRecord;
  /** The table's indexes by ordinal, file and memory ones alike, and their names. */
  protected Object[] indexEntries;
  protected NameMap indexNames;
  protected LruCache keyCache;
  protected IndexCatalog indexSet;
  protected IndexCatalog memoryIndexes;
  private final HashMap<Integer, Object> recordLocks = new HashMap<>();

  protected TableBase(String tableName, VirtualFile file, int cursorType, int accessMode, int lockType,
                      int lockTimeout, int cacheSize) {
    super(tableName, file.getPath(), cursorType, accessMode, lockType);
    this.tableFile = file;
    this.lockTimeout = lockTimeout;
    this.cacheSize = cacheSize;
  }

  /** The key the pool knows a table file by: its absolute path. */
  public static String tableKey(VirtualFile file, int accessMode) {
    return new File(file.getPath()).getAbsolutePath();
  }

  public VirtualFile getTableFile() {
    return tableFile;
  }

  protected void checkOpen() throws SQLException {
    if (isClosed()) {
      throw SQLState.SQLException("Failed to access table " + getTableName() + " for it has been closed.", 393216);
    }
  }

  public boolean isValid() {
    return !isClosed();
  }

  /** Opens the table the way a cursor asks: mode is its access mode. */
  public void setMode(int mode) throws SQLException {
    setAccessMode(mode);
  }

  /** A window of records for a cursor over this table. */
  public RecordBuffer openCursor(SqlConnection holder, int lockTimeout) throws SQLException {
    checkOpen();
    return new RecordBuffer(10, getColumnCount(), getRecordLength());
  }

  /** Whether the cursor's current slot lies past the last record. */
  public boolean isAfterLast(RecordBuffer cursor, int position) throws SQLException {
    return cursor.firstRecord + position > countRecords(false, lockTimeout);
  }

  /** Starts a new record from the blank one. */
  protected void initRecord(byte[] record) {
    System.arraycopy(blankRecord, 0, record, 0, record.length);
  }

  /** A record read under lock must be one of the table's records. */
  protected void verifyRecord(int recordNo, byte[] record, int length) throws SQLException {
    if (recordNo < 1 || recordNo > countRecords(false, lockTimeout)) {
      throw SQLState.SQLException("Record " + recordNo + " of table " + getTableName() + " doesn't exist.", 393216);
    }
  }

  /** A direct write needs the file open for writing. */
  protected void prepareUpdate(Updatable updatable) throws SQLException {
    checkOpen();
    if ((accessMode & 1) == 0 && !setAccessMode(accessMode | 1)) {
      throw SQLState.SQLException("Table " + getTableName() + " is read-only.", 393216);
    }
  }

  /**
   * Locks record recNo (0 for the whole table) for the transaction. Returns null when the
   * transaction holds it already, so the caller releases only what it took.
   */
  protected RecordLock lockRecordFor(Transaction transaction, int recNo, boolean shared, int timeout) throws SQLException {
    synchronized (recordLocks) {
      Object holder = recordLocks.get(recNo);
      if (holder == transaction) {
        return null;
      }
      if (holder != null) {
        throw SQLState.SQLException("Record " + recNo + " of table " + getTableName() + " is locked by another transaction.", 721152);
      }
      RecordLock lock = lockRecord(transaction, recNo, shared, timeout);
      recordLocks.put(recNo, transaction);
      return lock;
    }
  }

  protected void unlockRecord(int recNo, RecordLock lock) {
    if (lock != null) {
      synchronized (recordLocks) {
        recordLocks.remove(recNo);
      }
      RecordLock.release(lock);
    }
  }

  /** Whether a transaction of this VM holds the record. */
  protected boolean isLocked(int recNo) throws SQLException {
    synchronized (recordLocks) {
      return recordLocks.containsKey(recNo);
    }
  }

  protected boolean isLockedByOther(Transaction transaction, int recNo, int wait) throws SQLException {
    synchronized (recordLocks) {
      Object holder = recordLocks.get(recNo);
      if (holder != null) {
        return holder != transaction;
      }
    }
    return isLocked(recNo);
  }

  /**
   * Makes an index on the fly for a column that a search names: the memory index is filled from
   * the records there are now and kept up to date from then on.
   */
  protected void defineIndex(String name, Object[] values) throws SQLException {
    checkOpen();
    int column = indexOfName(name);
    if (column < 0 || indexNames == null) {
      return;
    }
    if (memoryIndexes == null) {
      memoryIndexes = new IndexCatalog(this);
    }
    MemoryIndexEntry entry = new MemoryIndexEntry(name, column, getColumnDef(column));
    memoryIndexes.addEntry(entry, encoding);
    Object[] entries = new Object[indexEntries == null ? 1 : indexEntries.length + 1];
    if (indexEntries != null) {
      System.arraycopy(indexEntries, 0, entries, 0, indexEntries.length);
    }
    entries[entries.length - 1] = entry;
    indexEntries = entries;
    indexNames.put(name, entries.length - 1);
  }

  protected void closeIndexes() throws SQLException {
    try {
      if (indexSet != null) {
        indexSet.close();
      }
    } finally {
      indexSet = null;
      memoryIndexes = null;
      indexEntries = null;
    }
  }

  @Override
  public void close() throws SQLException {
    try {
      closeIndexes();
    } finally {
      super.close();
    }
  }

  // The hooks that a table class fills in.

  protected abstract int findColumn(TableCursor cursor, String name) throws SQLException;

  protected abstract ColumnAccessor getValueCell(TableCursor cursor, int index, String charset) throws SQLException;

  protected abstract int indexOfName(String name);

  /** The value of col in the record at rowOffset of data; flags 32 reads it as stored. */
  protected abstract Object readValue(byte[] data, int rowOffset, int offset, ColumnDefinition col, int flags, String charset) throws SQLException;

  public abstract boolean setAccessMode(int accessMode) throws SQLException;

  protected abstract int getRecordLength();

  public abstract int getColumnCount();

  protected abstract int insertRecord(Updatable updatable, int[] columns, Object[] values, Object[] expressions,
                                      ConnectionInfo info, String charset) throws SQLException;

  /** Reads up to blocks records from recNo into buffer and returns how many it read. */
  protected abstract int readRecords(Transaction transaction, int recNo, int blocks, RecordBuffer buffer, int lockWait) throws SQLException;

  public abstract boolean prepareCommit(Change change) throws SQLException;

  public abstract void commitChange(Change change) throws SQLException;

  public abstract void rollbackChange(Change change, boolean prepared) throws SQLException;

  protected abstract boolean updateRecord(Updatable updatable, int recNo, RecordBuffer buffer, int[] columns, Object[] values,
                                          Object[] expressions, int[] expressionColumns, boolean deleteFirst, ConnectionInfo info,
                                          String charset) throws SQLException;

  protected abstract boolean deleteRecord(Updatable updatable, int recNo, boolean deletion, ConnectionInfo info, String charset) throws SQLException;

  public abstract int countRecords(boolean recount, int timeout) throws SQLException;

  protected abstract boolean isRowDeleted(RecordBuffer buffer, int row) throws SQLException;

  protected abstract boolean isEmptyRecord(byte[] data, int offset, int length) throws SQLException;

  protected abstract ColumnDefinition getColumnDef(int index);

  protected abstract ColumnAccessor createValueCell(TableCursor source, int index, TableContext context, int column, String charset) throws SQLException;

  protected abstract RecordLock lockRecord(Object owner, int recNo, boolean shared, int timeout) throws SQLException;

  protected abstract byte[][] encodeValues(int index, Object values, String charset) throws SQLException;

  protected abstract IndexResult openRows(int index, Operator operator, Object[] params, String condition, ConnectionInfo info,
                                          String charset, boolean bitmap) throws SQLException;

  protected abstract int getFieldType(int mode, String name, Object[] values) throws SQLException;
}
