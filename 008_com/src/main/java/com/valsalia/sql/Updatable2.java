/*
 * Serves a JDBC result set whose rows come either from an in-memory list (fetchedRowCount below
 * zero) or in blocks pulled from a row source into rowStore, where currentRow indexes the loaded
 * block and cursorPosition counts rows across the whole source. moveCursor drives movement: it
 * shifts both counters, and when the target falls outside the loaded block it clears the block,
 * skips and fetches through CursorOps, then sets fetchState and rowLimit from how many rows came
 * back. Inserts, updates, deletes and row locks go to the first table as a WritableTable, using
 * the key held in the RowStatus that ends each row. Serialization writes the rows out and reads
 * them back as a read-only, scroll-insensitive in-memory set.
 */
package com.valsalia.sql;

import com.dorlafen.io.CancelState;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.core.SingleRowList;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.BaseUpdatableResultSet;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ResultColumn;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

public final class Updatable2 extends BaseUpdatableResultSet {
  /**
   * Built lazily by getUpdatableColumns; columnIndexMap and mappedValues stay null unless some
   * column was left out as hidden or having a negative index.
   */
  private transient Column[] updatableColumns = null;
  private transient int[] columnIndexMap = null;
  private transient Object[] mappedValues = null;
  private transient CancelState connection;
  private transient BaseTable[] tables = null;
  protected ExprNode[] statements;
  /**
   * When true, lockCurrentRows locks every row and insertRow locks each row it adds.
   */
  private transient boolean rowLocking;
  private ConnectionSettings options;
  /**
   * When true, close drops its references to tables and statements without closing them.
   */
  protected boolean keepResources = false;
  /**
   * Lock owner created by lockCurrentRows only when the session has no lockOwner; close releases
   * every lock held under it.
   */
  private transient Object lockObject;
  private static final long serialVersion = 3L;
  /**
   * -1 means every row is already in rowStore; otherwise the number of rows in the block currently
   * loaded from rowSource.
   */
  private transient int fetchedRowCount = -1;
  /**
   * PENDING: the source may hold more rows; LIMITED: maxRows was reached; EXHAUSTED: a short block
   * came back or the cursor was sent after the last row.
   */
  private transient int fetchState = 0;
  private static final int FETCH_PENDING = 0;
  private static final int FETCH_LIMITED = 1;
  private static final int FETCH_EXHAUSTED = 2;
  /**
   * Total row count once known, -1 while unknown; resolveRowCount returns it directly when set.
   */
  private transient int rowLimit = -1;
  /** The cursor's place among all the rows of its source, as the source counts them; -1 before the first. */
  private transient int cursorPosition = -1;
  private transient RowSource2 rowSource = null;

  @Override
  protected ResultColumn[] toColumns(Object[] cols) {
    return SourceColumn.describeColumns(cols, getEncoding());
  }

  /**
   * Example: five data columns with column 2 hidden give four updatable columns, columnIndexMap
   * {0,1,3,4} and a four-slot mappedValues; with nothing skipped the map stays null and rows pass
   * through unchanged.
   */
  private Column[] getUpdatableColumns() throws SQLException {
    if (updatableColumns == null) {
      final ObjectArrayList list = new ObjectArrayList(data.length);
      final IntList idxList = new IntList(data.length);
      for (int i = 0; i < data.length; i++) {
        if (columns[i].isHidden() || columns[i].getColumnIndex() < 0) {
          continue;
        }
        list.append(columns[i]);
        idxList.addInt(i);
      }
      updatableColumns = new Column[list.size()];
      list.fillArray(updatableColumns);
      if (updatableColumns.length < data.length) {
        columnIndexMap = idxList.toIntArray();
        mappedValues = new Object[updatableColumns.length];
      }
    }
    return updatableColumns;
  }

  /**
   * Returns the one shared mappedValues buffer, so each call overwrites the previous result;
   * callers must use it before the next call.
   */
  private Object[] remapRowValues(Object[] rowData) {
    if (mappedValues == null) return rowData;
    for (int i = 0; i < columnIndexMap.length; i++) {
      mappedValues[i] = rowData[columnIndexMap[i]];
    }
    return mappedValues;
  }

  /**
   * tables is null once close or resetCursor has run, so the open-table check fails with a
   * SQLException.
   */
  private BaseTable[] getOpenTables() throws SQLException {
    if (tables != null) return tables;
    throw SqlErrors.create("This current ResultSet is also closed when its refered Statement is closed.", 393216);
  }

  private WritableTable getUpdatableTable() throws SQLException {
    if (tables[0] instanceof WritableTable) {
      return (WritableTable) tables[0];
    }
    throw SqlErrors.create("Table " + tables[0].getName() + " is not updatable", 147456);
  }

  @Override
  public String getEncoding() {
    return options.charsetName;
  }

  /**
   * Concurrency stays CONCUR_UPDATABLE only when there is exactly one table and it is a
   * WritableTable; every other case is forced to read-only.
   */
  protected Updatable2(CancelState connection, StatementImpl stmt,
                       BaseTable[] tables, ExprNode[] statements, Object[] currentRow, AbstractObjectList rows, boolean rowLocking, ConnectionSettings options)
      throws SQLException {
    this.rowLocking = rowLocking;
    this.options = options;
    initialize(currentRow, rows);
    rowLimit = rows.size();
    resultId = nextId();
    this.connection = connection;
    statement = stmt;
    this.tables = tables;
    this.statements = statements;
    if (stmt != null) {
      setFetchDirection(stmt.getFetchDirection());
      setResultSetType(stmt.getResultSetType());
      if (tables != null && tables.length == 1 && tables[0] instanceof WritableTable) {
        setConcurrency(stmt.getResultSetConcurrency());
      } else {
        setConcurrency(ResultSet.CONCUR_READ_ONLY);
      }
    }
    // Leaves the total unknown, so in streaming mode resolveRowCount counts through the row
    // source.
    rowLimit = -1;
    resultId = nextId();
  }

  /**
   * Returns a cached copy only for read-only sets with fewer than 50 rows, or fewer than 200 when
   * rows come from a PagedRowSource; otherwise null. Passing false keeps the count from being
   * stored in rowLimit.
   */
  public CachedResultSet getCachedResultSetIfSmall() throws SQLException {
    CachedResultSet r = null;
    if (getConcurrency() == ResultSet.CONCUR_READ_ONLY) {
      final int rows = resolveRowCount(false);
      if (rows < 50 || (rows < 200 && (rowSource instanceof PagedRowSource))) {
        r = buildCachedResultSet();
      }
    }
    return r;
  }

  public CachedResultSet buildCachedResultSet() throws SQLException {
    ResultColumn[] cols = getResultColumns();
    AbstractObjectList rowList;
    // Below 10000 rows they are copied into an ObjectArrayList; larger sets go into a
    // SingleRowList built from the options.
    if (resolveRowCount(false) < 10000) {
      rowList = new ObjectArrayList(200);
    } else {
      rowList = new SingleRowList(null, options, null);
    }
    // Rewinds so every row is copied whatever the current position; afterwards the cursor sits
    // after the last row.
    beforeFirst();
    while (next()) rowList.append(currentValues);
    CachedResultSet rs = new CachedResultSet(cols, rowList, options.charsetName);
    rs.setStatement(statement);
    if (warnings != null) {
      rs.addWarning(warnings);
    }
    return rs;
  }

  @Override
  public void close() throws SQLException {
    try {
      if (tables != null) {
        // Locks held under lockObject are released while tables[0] is still open, before the
        // tables are closed.
        if (lockObject != null) {
          ((WritableTable) tables[0]).releaseLocks(lockObject);
          lockObject = null;
        }
        if (!keepResources) {
          // The lock timeout comes from the owning connection's properties, and is 0 when there is
          // no statement.
          int timeout = 0;
          if (statement != null) {
            timeout = ((StatementImpl) statement).connection.getConnectionProperties().lockTimeout;
          }
          CursorOps.closeAll(tables, timeout);
        }
        tables = null;
      }
      if (statements != null) {
        if (!keepResources) {
          int timeout = 0;
          if (statement != null) {
            timeout = ((StatementImpl) statement).connection.getConnectionProperties().lockTimeout;
          }
          ExprNode.closeAll(statements, timeout);
        }
        statements = null;
      }
      if (rowSource != null) {
        rowSource.close();
        rowSource = null;
      }
      statement = null;
      updatableColumns = null;
      columns = null;
      cachedRow = null;
    } finally {
      // Runs even when releasing tables or the row source throws, so the set is always marked
      // closed and its rows dropped.
      closed = true;
      data = null;
      if (rowStore != null) {
        rowStore.clear();
        rowStore = null;
      }
      warnings = null;
    }
  }

  /**
   * Walks every row from before-first, locking each by its key, then rewinds again so the caller
   * starts at the top. If any lock fails, the result set is closed before the exception is
   * rethrown.
   */
  protected void lockCurrentRows() throws SQLException {
    if (rowLocking) {
      if (lockObject == null && ((StatementImpl) statement).session.lockOwner == null) {
        lockObject = new Object();
      }
      WritableTable table = ((WritableTable) tables[0]);
      positionBeforeFirst();
      Object owner = getLockTarget();
      // A LockManager owner locks through the table's lockRegistry; any other owner locks the row
      // on the table directly, where a null result means another holder has it.
      if (owner instanceof LockManager) {
        LockManager lockFilter = (LockManager) owner;
        while (moveCursor(1)) {
          try {
            lockFilter.lock(table.lockRegistry, lockFilter, getCurrentRowKey());
          } catch (SQLException e) {
            close();
            throw e;
          }
        }
      } else {
        while (moveCursor(1)) {
          try {
            if (table.lockRow(owner, getCurrentRowKey()) == null) {
              throw SqlErrors.create("Failed to lock row " + ByteConverter.toDisplayString(getCurrentRowKey()) + " because it has been locked by another process", 721152);
            }
          } catch (SQLException e) {
            close();
            throw e;
          }
        }
      }
      positionBeforeFirst();
    }
  }

  @Override
  public String getCursorName() throws SQLException {
    if (tables == null || tables.length != 1)
      throw SqlErrors.create("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
    if (tables[0].getAlias() == null) return tables[0].getName();
    return tables[0].getAlias();
  }

  /**
   * Same choice of alias over name as getCursorName, but returns null instead of throwing.
   */
  public String getCursorNameOrNull() {
    if (tables == null || tables.length != 1) return null;
    if (tables[0].getAlias() == null) return tables[0].getName();
    return tables[0].getAlias();
  }

  @Override
  public void insertRow() throws SQLException {
    if (getConcurrency() != CONCUR_UPDATABLE)
      throw SqlErrors.create("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
    // currentRow equal to Integer.MIN_VALUE marks the insert row.
    if (currentRow != Integer.MIN_VALUE)
      throw SqlErrors.create("ResultSet.insertRow() called when not on the insert row.", 139264);
    // Values are remapped into updatable-column order, matching the array from
    // getUpdatableColumns.
    Object key = getUpdatableTable().insertRow(getUpdatableColumns(), remapRowValues(updatedValues), null);
    if (rowLocking) {
      Object owner = getLockTarget();
      if (owner instanceof LockManager) {
        LockManager qf = (LockManager) owner;
        qf.lock(((WritableTable) tables[0]).lockRegistry, (LockManager) owner, key);
      } else {
        ((WritableTable) tables[0]).lockRow(owner, key);
      }
    }
    // Tells the row source about the new key so later fetches can take it into account.
    if (rowSource != null) {
      CursorOps.notifyInserted(rowSource, key, options.pageCacheSize);
    }
  }

  @Override
  public void deleteRow() throws SQLException {
    if (getConcurrency() != CONCUR_UPDATABLE)
      throw SqlErrors.create("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);
    // A false result means another transaction changed the row; the local removal, source notice
    // and cursor move still run before that is reported.
    boolean ok = getUpdatableTable().deleteRow(getCurrentRowKey(), true);
    // With keepDeletedRows the row stays, flagged by bit 1 of its RowStatus so rowDeleted reports
    // it; otherwise it is removed from rowStore.
    if (options.keepDeletedRows) {
      ((RowStatus) currentValues[currentValues.length - 1]).flags |= 1;
    } else {
      rowStore.removeAt(currentRow);
    }
    if (rowSource != null) {
      CursorOps.notifyDeleted(rowSource, cursorPosition);
    }
    clearWarnings();
    // The loaded block is one row shorter after the removal.
    --fetchedRowCount;
    // Reloads the row at the same index, which after removal holds the following row, or moves
    // after last if none is left.
    moveCursor(0);
    if (!ok) {
      throw SqlErrors.create("Failed to delete a row because it has modified by other transactions.", 139264);
    }
  }

  @Override
  public void refreshRow() throws SQLException {
    if (currentRow == Integer.MIN_VALUE)
      throw SqlErrors.create("ResultSet.refreshRow() called when on the insert row.", 139264);
    // In memory mode the row is re-read by key from tables[0] and pending updates are dropped; a
    // row without a RowStatus key is not re-read.
    if (fetchedRowCount < 0) {
      Object key = getCurrentRowKey();
      if (key != null) {
        try {
          currentValues = tables[0].readRow(true, data, key, options.pageCacheSize, options.charsetName);
        } catch (NullPointerException e) {
          throw SqlErrors.create("ResultSet.refreshRow() called but can't find table message.", 139264);
        }
        rowStore.set(currentRow, currentValues);
      }
      clearUpdates();
    } else {
      // In streaming mode the cursor steps back to just before the loaded block and forward again,
      // forcing the block to be fetched anew; currentRow 3 gives r = 4.
      int r = currentRow + 1;
      moveCursor(-r);
      moveCursor(r);
    }
  }

  private Object getLockTarget() throws SQLException {
    return lockObject == null ? ((StatementImpl) statement).session.lockOwner : lockObject;
  }

  /**
   * Changes to hidden or negative-index columns are dropped, except the column whose index is
   * -16777218: its value is copied into the row and later decides whether the row is locked or
   * unlocked.
   */
  @Override
  public void updateRow() throws SQLException {
    if (!updated) return;
    Object key = getCurrentRowKey();
    int keyColumn = -1;
    int count = 0;
    Column[] cs;
    Object[] vs;
    try {
      for (int i = 0; i < updatedColumns.length; i++) {
        if (updatedColumns[i]) {
          if (!columns[i].isHidden() && columns[i].getColumnIndex() >= 0) {
            ++count;
          } else {
            if (columns[i].getColumnIndex() == -16777218) {
              keyColumn = i;
              currentValues[keyColumn] = updatedValues[i];
            }
            updatedColumns[i] = false;
          }
        }
      }
      // Example: four updatable columns all changed take the full-row path; two changed send only
      // those two columns and values.
      cs = getUpdatableColumns();
      if (count == cs.length) {
        for (int i = 0; i < updatedColumns.length; i++) {
          if (updatedColumns[i]) {
            currentValues[i] = updatedValues[i];
            updatedColumns[i] = false;
            updatedValues[i] = null;
          }
        }
        vs = remapRowValues(currentValues);
      } else { // Compact columns
        cs = new Column[count];
        vs = new Object[count];
        for (int i = 0, j = 0; i < updatedColumns.length; i++) {
          if (updatedColumns[i]) {
            cs[j] = columns[i];
            updatedColumns[i] = false;
            vs[j++] = updatedValues[i];
          }
        }
      }
    } catch (NullPointerException e) {
      throw SqlErrors.create("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
    }
    updated = false;
    // count 0 means only the lock column or nothing changed, so the table is not written.
    if (count > 0) {
      WritableTable table = getUpdatableTable();
      Object newKey = table.updateRow(key, cs, vs, null, null, false);
      if (newKey == null) {
        throw SqlErrors.create("Failed to update a row because it has modified by other transactions.", 139264);
      }
      // A changed key is stored in the row's RowStatus and passed to the row source so it can
      // track the row.
      if (!ValueConverter.valueEquals(key, newKey, false)) {
        ((RowStatus) currentValues[currentValues.length - 1]).key = newKey;
        key = newKey;
        if (rowSource != null) {
          CursorOps.notifyKeyChanged(rowSource, cursorPosition, newKey);
        }
      }
    }
    if (keyColumn >= 0) {
      WritableTable table = (WritableTable) tables[0];
      // A true value locks the row under the current lock target; false unlocks it.
      if (ValueConverter.toBoolean(currentValues[keyColumn], getEncoding())) {
        table.lockRow(getLockTarget(), key);
      } else {
        table.unlockRow(getLockTarget(), key);
      }
    }
    // The row is always re-read after writing, so it shows the values the table now holds.
    currentValues = tables[0].readRow(true, data, key, options.pageCacheSize, options.charsetName);
    rowStore.set(currentRow, currentValues);
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    // In streaming mode, running past the loaded block counts as after-last only when no more rows
    // are pending.
    if (fetchedRowCount < 0)
      return currentRow >= rowStore.size();
    else return currentRow >= rowStore.size() && fetchState != FETCH_PENDING;
  }

  @Override
  protected void positionBeforeFirst() throws SQLException {
    // Streaming mode rewinds the source: a scrollable one restores each table to its saved start
    // position, a paged one rewinds its cursor; the loaded block is emptied.
    if (fetchedRowCount >= 0) {
      if (rowSource instanceof ScrollableRowSource) {
        ScrollableRowSource qrs = (ScrollableRowSource) rowSource;
        qrs.tableIndex = 0;
        for (int i = 0; i < tables.length; i++) {
          CursorOps.restorePosition(tables[i], qrs.positions[i][i]);
        }
      } else {
        CursorOps.rewindCursor(((PagedRowSource) rowSource).cursor);
      }
      rowStore.clear();
      fetchedRowCount = 0;
    }
    fetchState = FETCH_PENDING;
    super.positionBeforeFirst();
  }

  @Override
  protected void positionAfterLast() throws SQLException {
    if (fetchedRowCount >= 0) {
      if (rowSource instanceof ScrollableRowSource) {
        ScrollableRowSource qrs = (ScrollableRowSource) rowSource;
        qrs.tableIndex = 0;
        // Reaches the end by the cheapest means: replay a known rowLimit, seek when one
        // unconditioned table supports it, jump 10000 rows at a time when unsorted, or step row by
        // row when sorted.
        if (fetchState == FETCH_PENDING) {
          if (rowLimit >= 0) {
            positionBeforeFirst();
            moveCursor(rowLimit);
          } else if (tables.length == 1 && qrs.plan.conditions[0][0] == null && tables[0].canSeekEnd()) {
            tables[0].seekEnd();
          } else if (qrs.plan.sortColumns == null) {
            while (moveCursor(10000)) ;
            rowLimit = -1;
          } else {
            while (moveCursor(1)) ;
          }
        }
      } else {
        CursorOps.seekCursorEnd(((PagedRowSource) rowSource).cursor);
      }
      rowStore.clear();
      fetchedRowCount = 0;
    }
    fetchState = FETCH_EXHAUSTED;
    super.positionAfterLast();
  }

  @Override
  public boolean isLast() throws SQLException {
    if (currentRow < 0) return false;
    if (fetchedRowCount < 0) {
      return currentRow == rowStore.size() - 1;
    }
    // On the last loaded row with more pending, one row is probed ahead; finally steps back even
    // if the probe throws.
    if (currentRow == rowStore.size() - 1) {
      if (fetchState != FETCH_PENDING) {
        return true;
      }
      if (fetchedRowCount <= currentRow + 1) {
        try {
          return !moveCursor(1);
        } finally {
          moveCursor(-1);
        }
      }
    }
    return false;
  }

  @Override
  public boolean absolute(int row) throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
      throw SqlErrors.create("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    if (row == 0)
      throw SqlErrors.create("Row is 0 in ResultSet.absolute(int row).", 139264);
    else clearWarnings();
    prepareMove();
    int pos;
    // pos is zero-based; a negative row counts from the end, so row -1 over 20 rows gives pos 19.
    if (row > 0)
      pos = row - 1;
    else pos = resolveRowCount(true) + row;
    if (pos >= 0 && pos < (fetchedRowCount >= 0 ? rowSource.maxRows : rowStore.size())) {
      // Rewinds first when the target is closer to the start than to the cursor: at cursor 100,
      // pos 30 (60 < 100) rewinds, while pos 70 (140) moves back 30.
      if (pos < cursorPosition && pos << 1 < cursorPosition) positionBeforeFirst();
      return moveCursor(pos - cursorPosition);
    }
    if (pos < 0)
      positionBeforeFirst();
    else positionAfterLast();
    return false;
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    return hasRowStatus((byte) 2);
  }

  @Override
  public boolean rowInserted() throws SQLException {
    return hasRowStatus((byte) 4);
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    return hasRowStatus((byte) 1);
  }

  /**
   * Status bits live in the RowStatus that ends each row (1 deleted, 2 updated, 4 inserted); a row
   * ending in any other object reports false.
   */
  private boolean hasRowStatus(byte status) {
    try {
      return RowStatus.hasStatus((RowStatus) currentValues[currentValues.length - 1], status);
    } catch (ClassCastException e) {
      return false;
    }
  }

  /**
   * Format: type, charset, lid, column count, the columns, then for each row its length and values,
   * ending with -1. A scroll-sensitive type is written as insensitive. Writing moves the cursor
   * past the last row.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    try {
      switch (getType()) {
        case ResultSet.TYPE_SCROLL_SENSITIVE:
          oos.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
          break;
        default:
          oos.writeInt(getType());
          break;
      }
      oos.writeObject(options.charsetName);
      oos.writeInt(options.pageCacheSize);
      oos.writeInt(data.length); // column count
      for (int i = 0; i < data.length; ++i)
        oos.writeObject(data[i]);
      beforeFirst(); // save table data
      while (next()) {
        oos.writeInt(currentValues.length);
        for (int i = 0; i < currentValues.length; ++i)
          oos.writeObject(currentValues[i]);
      }
      oos.writeInt(-1);
    } catch (SQLException ce) {
      // SQL failures surface as an IOException carrying only the message.
      throw new IOException(ce.getMessage());
    }
  }

  private void readObject(ObjectInputStream ois) throws SQLException, IOException, ClassNotFoundException {
    // The stored type is read to advance the stream, then replaced by scroll-insensitive.
    setResultSetType(ois.readInt());
    setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    options = new ConnectionSettings(0, null, null, null);
    options.charsetName = (String) ois.readObject();
    options.pageCacheSize = ois.readInt();
    int c = ois.readInt();
    Object[] cs = new Object[c];
    for (int i = 0; i < c; ++i)
      cs[i] = ois.readObject();
    setData(cs);
    rowStore = new ObjectArrayList(500);
    int u;
    while ((u = ois.readInt()) >= 0) {
      Object[] os = new Object[u];
      for (int i = 0; i < u; ++i)
        os[i] = ois.readObject();
      rowStore.append(os);
    }
    setConcurrency(ResultSet.CONCUR_READ_ONLY);
    fetchSize = 1000;
    setFetchRows(0);
    // With every row now in rowStore and no tables, the set runs in memory mode and update methods
    // cannot reach a table.
    fetchedRowCount = -1;
    cursorPosition = -1;
    currentRow = -1;
    savedRow = -1;
    rowLimit = rowStore.size();
    connection = new CancelState("");
  }

  protected void rebindTable(WritableTable uc) throws SQLException {
    if (rowSource instanceof ScrollableRowSource) {
      // Only scrollable sources hold a plan to rebind; paged sources are left alone.
      CursorOps.bindTable(null, ((ScrollableRowSource) rowSource).plan, tables, uc);
    }
  }

  @Override
  protected int getRowCount() {
    return fetchedRowCount < 0 ? rowStore.size() : fetchedRowCount;
  }

  /**
   * The count is stored in rowLimit only when b is true and the set is not updatable; otherwise
   * the row source is counted again on each call. Counts are capped at maxRows.
   */
  @Override
  public int resolveRowCount(boolean b) throws SQLException {
    if (fetchedRowCount < 0) return rowStore.size();
    else if (rowLimit >= 0) return rowLimit;
    int limit = CursorOps.countRows(b, tables, data, connection,
        rowSource, options);
    if (limit > rowSource.maxRows) limit = rowSource.maxRows;
    if (b && getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
      rowLimit = limit;
    }
    return limit;
  }

  /**
   * Fetch size is capped at maxRows; okay selects streaming mode (0) over memory mode (-1).
   */
  protected void setRowSource(RowSource2 src, boolean okay) throws SQLException {
    if (src != null) {
      rowSource = src;
      setFetchRows(src.fetchHint > src.maxRows ? src.maxRows : src.fetchHint);
    }
    currentRow = -1;
    savedRow = -1;
    fetchedRowCount = okay ? 0 : -1;
  }

  protected void prefetchRows() throws SQLException {
    if (rowSource != null) {
      if (rowSource instanceof ScrollableRowSource) {
        ScrollableRowSource qrs = (ScrollableRowSource) rowSource;
        // Subqueries are reset so a re-run scan does not reuse their earlier results.
        if (qrs.subqueries != null) {
          for (int i = 0; i < qrs.subqueries.length; ++i) {
            qrs.subqueries[i].reset();
          }
        }
        qrs.tableIndex = 0;
        CursorOps.openScan(qrs.positions, qrs.tableIndex, qrs.plan,
            tables, connection, ResultSet.TYPE_FORWARD_ONLY, qrs.maxRows,
            options);
        // Sampling lowers maxRows to the stated percent of the counted rows: 1000 rows at 25
        // percent give 250.
        if (rowSource.percent < 100) {
          int sz = CursorOps.countRows(true, tables, data, connection, rowSource, options) * rowSource.percent / 100;
          if (sz < rowSource.maxRows) rowSource.maxRows = sz;
        }
        CursorOps.restorePosition(tables[qrs.tableIndex], qrs.positions[qrs.tableIndex][qrs.tableIndex]);
      } else {
        PagedRowSource qrs = (PagedRowSource) rowSource;
        if (qrs.join != null) {
          if (qrs.cache != null) {
            qrs.cache.clear();
          }
          CursorOps.openJoin(qrs, qrs.join.keys, tables,
              qrs.join.indexes, qrs.cache, connection, qrs.maxRows, options);
        }
        if (rowSource.percent < 100) {
          int sz = CursorOps.countRows(true, tables, data, connection, rowSource, options) * rowSource.percent / 100;
          if (sz < rowSource.maxRows) rowSource.maxRows = sz;
        }
        CursorOps.rewindCursor(qrs.cursor);
      }
    }
  }

  @Override
  protected synchronized boolean moveCursor(int rows) throws SQLException {
    ensureOpen();
    // Both counters move together; cursorPosition is the place in the whole source, currentRow the
    // index in the loaded block.
    cursorPosition += rows;
    currentRow += rows;
    if (fetchedRowCount < 0) {
      if (cursorPosition < 0 || cursorPosition >= rowStore.size()) {
        if (cursorPosition < 0)
          positionBeforeFirst();
        else positionAfterLast();
        return false;
      }
    } else { // load results from data source
      if (cursorPosition < 0) {
        positionBeforeFirst();
        return false;
      }
      if (currentRow >= 0 && currentRow < getRowCount()) {
      } else {
        // fetchOffset is how many source rows to skip past the old block to reach the target: with
        // 50 loaded, moving to currentRow 60 skips 10, and currentRow 50 skips none. In the
        // exhausted state a backward target skips one row further.
        int fetchOffset = currentRow < 0 ?
            (fetchState == FETCH_EXHAUSTED ? currentRow - fetchedRowCount - 1 : currentRow - fetchedRowCount) :
            currentRow - fetchedRowCount;
        int rowCount = fetchedRowCount;
        rowStore.clear();
        fetchedRowCount = 0;
        int fetchRows = getFetchSize();
        // Fetches no more than the rows left before maxRows: maxRows 100, position 90, fetch size
        // 50 gives 10.
        if (fetchRows > rowSource.maxRows - cursorPosition)
          fetchRows = rowSource.maxRows - cursorPosition;
        if (tables == null) {
          fetchRows = Integer.MAX_VALUE;
        } else if (fetchOffset > fetchRows || fetchOffset + fetchRows < 0) {
          fetchRows = 1;
        }
        // Index 0 is the target on the first move after a rewind, so the source's offset is added
        // to skip its leading rows.
        if (currentRow == 0) {
          fetchOffset += rowSource.offset;
        }
        // skip rows, then fetch the next block
        if (rowSource instanceof ScrollableRowSource) {
          ScrollableRowSource srs = (ScrollableRowSource) rowSource;
          if (fetchOffset != 0) {
            CursorOps.skipScrollableRows(fetchOffset, tables, data, connection,
                srs, rowSource.maxRows, options);
          }
          boolean lastRows = srs.subqueries != null &&
              rowSource.filter == null && cursorPosition == 0;
          CursorOps.fetchScrollableRows(tables, data, rowStore, connection, srs,
              fetchRows, lastRows, options);
        } else {
          PagedRowSource prs = (PagedRowSource) rowSource;
          if (fetchOffset != 0) {
            CursorOps.skipPagedRows(fetchOffset,
                tables, prs.index, prs.cursor, rowSource.filter, options);
          }
          boolean lastRows = prs.cache != null &&
              rowSource.filter == null && cursorPosition == 0;
          CursorOps.fetchPagedRows(tables, data, rowStore, connection, prs, fetchRows,
              lastRows, options);
        }
        fetchedRowCount = rowStore.size();
        // A short block means the source ran out, so the total becomes known: single steps add the
        // rows just fetched to the position, larger moves count in full.
        if (fetchedRowCount < fetchRows) {
          if (fetchState == FETCH_EXHAUSTED && rowCount == 0 && rows > 0) {
            cursorPosition -= rows;
          }
          rowLimit = rows <= 1 ? (cursorPosition + fetchedRowCount) : resolveRowCount(true);
          fetchState = FETCH_EXHAUSTED;
        } else if (fetchRows == 0) {
          rowLimit = cursorPosition;
          fetchState = FETCH_LIMITED;
        } else {
          fetchState = FETCH_PENDING;
        }
        // An empty block leaves the cursor before first when moving back, or at rowLimit after
        // last when moving forward.
        if (fetchedRowCount < 1) {
          if (rows < 0) {
            currentRow = -1;
            cursorPosition = -1;
          } else {
            currentRow = 0;
            cursorPosition = rowLimit;
          }
          currentValues = null;
          return false;
        }
        // Column-set warnings go to the statement, except code 786694 which stays on the result
        // set; clearing them keeps each from being reported twice.
        if (tables.length == 1 && tables[0] instanceof WritableTable) {
          ColumnSet cs = ((WritableTable) tables[0]).getColumnSet();
          if (cs.getWarnings() != null) {
            final SQLWarning w = cs.getWarnings();
            if (statement != null && w.getErrorCode() != 786694) {
              ((StatementImpl) statement).addWarning(w);
            } else addWarning(w);
            cs.clearWarnings(); // reset
          }
        }
        // After skipping, the target is the first row of the new block.
        currentRow = 0;
      }

    }
    currentValues = (Object[]) rowStore.get3(currentRow);
    return true;
  }

  /**
   * A row not ending in a RowStatus has no key and yields null; no current row raises an error
   * that depends on whether the cursor is on the insert row.
   */
  private Object getCurrentRowKey() throws SQLException {
    try {
      return ((RowStatus) currentValues[currentValues.length - 1]).key;
    } catch (NullPointerException e) {
      if (currentRow == Integer.MIN_VALUE)
        throw SqlErrors.create("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.", 139264);
      else
        throw SqlErrors.create("Please move the cursor to a data row first.", 139264);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * Drops references without closing them and returns the set to memory mode.
   */
  protected void resetCursor() {
    tables = null;
    statements = null;
    rowSource = null;
    fetchedRowCount = -1;
  }
}
