/*
 * Base for tables whose rows are addressed by row keys: handles are turned into keys through
 * RowKeyUtil, and counting, fetching, inserting, updating, deleting and cursor opening are left to
 * abstract methods. checkRow resets a ResultStore and fetches one row into it, and the filtering
 * methods walk a column, check each row and collect the matching longs. The key prefetch count is
 * computed once per instance under a lock, and a lazily created RowHandle is shared by on-disk row
 * updates and index binding.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.LongList;
import com.valsalia.country.SqlExpr;

public abstract class ResultSetBase extends AbstractTable
{
  /**
   * Zero means not yet computed; getDefaultBufferSize sets it once.
   */
  protected int prefetchCount = 0;
  /**
   * Created on first use by getSyncLock and reused afterward.
   */
  private RowHandle rowCache = null;
  protected abstract long countRows(TableStatementBase statement, long row, long offset) throws SQLException;
  protected final LockHandle createLock(Object source, Object baseObj,boolean fetchKey,int accessMode)
      throws SQLException
  {
    return openCursorByHandle(source,RowKeyUtil.toRowKey(baseObj),fetchKey,accessMode);
  }

  protected abstract LockHandle openCursorByHandle(Object source,long rowKey,boolean fetchKey,int accessMode)
  throws SQLException;

  protected final boolean checkRow(TableStatementBase statement, Object source, ResultStore buffer,int columns,
      ConnectOptions opts) throws SQLException{
    try{
      // Index, mode and column range are reset before the fetch so that state left from an earlier
      // row cannot leak into this result.
      buffer.setIndex(0);
      buffer.setMode(0);
      buffer.setRange(0, columns);
      fetchRows(statement, RowKeyUtil.toRowKey(source), buffer, columns,opts);
      // If the mode is still 0 after the fetch, slot 0 receives nextIndex(opts.mode); the method
      // returns true only when the mode ends up positive.
      if (buffer.getMode() == 0)
        buffer.setLong(0, nextIndex(opts.mode));
      return buffer.getMode() > 0;
    } catch (NullPointerException e) {
      final String msg ="Maybe you are trying to access a closed table "+getTableName();
      throw ExceptionFactory.create(msg,393216);
    }
  }

  protected abstract void fetchRows(TableStatementBase statement, long row, ResultStore buffer, int columns,
      ConnectOptions opts) throws SQLException;

  protected abstract long updateRow(RowCacheTable rs, long row, Object scrollResultSet, Object[] cacheRows, Object[] insertPrevRows, int[] inserter,
      boolean jdbcLanguage, ConnectOptions store, String holder)
          throws SQLException;

  protected abstract boolean deleteRow(RowCacheTable rowCacheTable, long row, boolean jdbcLanguage, ConnectOptions connectOptions, String cacheRows)
      throws SQLException;

  protected ResultSetBase(String fileName, String tag, int query, int colCount, int capacity, int execCode)
      throws SQLException
  {
    super(fileName, tag, query, colCount, capacity, execCode);
  }
  protected final long toRowId(Object handle)
      throws SQLException
  {
    return rowCount(RowKeyUtil.toRowKey(handle));
  }
  protected abstract long rowCount(long row) throws SQLException;

  protected long fetchRow(ResultStore buffer)
      throws SQLException
  {
    return rowCount(buffer.getRowId());
  }

  protected AbstractColumn filterRows(AbstractColumn vector, String fileName, ResultStore buffer, FilterCondition info, ConnectOptions opts, String cacheRows)
      throws SQLException
  {
    // Keeps the long of each row that is found, non-null and passes checkAccess, and returns them
    // as a RecordSet with the input column's type.
    LongList colVec = new LongList(1000L);
    ReadPosition iter = new ReadPosition();
    vector.rewind(iter);
    while (vector.hasMore(iter))
    {
      boolean rowFound;

      // Called with no statement and a single column.
      rowFound = this.checkRow(null, vector.readObject(iter), buffer, 1, opts);

      if ((rowFound) && (!this.isRowNull(buffer)) && (AbstractTable.checkAccess(info, opts, cacheRows)))
        colVec.add(vector.readLong(iter));
    }
    return new RecordSet(fileName, colVec, vector.type);
  }

  /**
   * Like filterRows, but with no null-row check, and it returns the raw LongList instead of a
   * RecordSet.
   */
  public Object fetchResult(ResultStore buffer, AbstractColumn vector,
      SqlExpr expr, ConnectOptions opts, String cacheRows)
          throws SQLException
  {
    LongList valueSink = new LongList(200L);
    ReadPosition iter = new ReadPosition();
    vector.rewind(iter);
    while (vector.hasMore(iter))
    {
      boolean rowFound;
      rowFound = this.checkRow(null, vector.readObject(iter), buffer, 1, opts);
      // Unlike filterRows, the access check here receives the SqlExpr.
      if ((rowFound) && (AbstractTable.checkAccess(expr, opts, cacheRows)))
        valueSink.add(vector.readLong(iter));
    }
    return valueSink;
  }

  protected abstract long insertRow(RowCacheTable rs, long row, com.dorlafen.sql.Column[] params, Object[] result, ResultHolder buffer,
      ConnectOptions opts, String cacheRows)
      throws SQLException;

  protected final void notifyChange(long pos, Object rowData)
  {
    // An event is created only when listeners exist.
    if (this.hasListeners()) {
      RowRef event = new RowRef(pos, rowData, null);
      this.notifyListeners(event);
    }
  }

  // Picks how many keys to read at once so that they fill a 512-byte block well.
  protected int getDefaultBufferSize()
      throws SQLException
  {
    // Checked once without the lock, then again under it, so that only one thread computes the
    // count.
    if (this.prefetchCount == 0)
    {
      synchronized (this) {
        if (this.prefetchCount != 0)
        {
          return this.prefetchCount;
        }
        int keyLength = this.getKeyLength();
        if (keyLength < 0)
        {
          // A negative key length gives a fixed count of 30.
          this.prefetchCount = 30;
        }
        else
        {
          int blockSize = 512;
          int count = 8;
          // Grows from 8 while one more key still fits below 512 bytes; with keyLength 20 it stops
          // at 25, because 26*20=520.
          while ((count + 1) * keyLength < blockSize) {
            count += 1;
          }
          int REMAINING_BYTES = 384;
          int RECOMMENDED_COUNT = 50;
          // The loop condition depends only on keyLength. Inside, count grows while
          // count*keyLength mod 512 stays under 384 and count stays under 50. For keyLength 100,
          // count starts at 8: 800 mod 512 = 288 gives 9, then 900 mod 512 = 388 stops the loop.
          while ((keyLength % blockSize > 8))
          {
            int remain = count*keyLength % blockSize;
            if (remain < REMAINING_BYTES && count < RECOMMENDED_COUNT)
              count += 1;
            else {
              break;
            }
          }
          this.prefetchCount = count;
        }
      }
    }
    return this.prefetchCount;
  }

  protected AbstractColumn scanCondition(
      TableStatementBase statement,
      FilterCondition filterCondition,
      Object obj,
      String tag, ConnectOptions opts)
          throws SQLException
  {
    AbstractColumn queryColumn = super.scanCondition(statement, filterCondition, obj, tag, opts);
    // Only a non-empty result is rebuilt. Each long becomes countRows(statement, getFetchSize(),
    // value), and the new RecordSet uses filterCondition.typeCode.
    if (queryColumn.getEndPosition() > 0L) {
      LongList builder = new LongList(queryColumn.getEndPosition());
      ReadPosition iter = new ReadPosition();
      queryColumn.rewind(iter);
      while (queryColumn.hasMore(iter))
      {
        long rowId = countRows(
            statement,getFetchSize(), queryColumn.readLong(iter));
        builder.add(rowId);
      }
      queryColumn = new RecordSet(tag, builder, filterCondition.typeCode);
    }
    return queryColumn;
  }

  protected final ResultSource getSyncLock() {
    // The same instance is then used by updateRecordOnDisk and applyUpdate.
    if (this.rowCache == null) {
      this.rowCache = new RowHandle(this);
    }
    return this.rowCache;
  }

  /** Rows are inserted only into an open table (RowCacheTable's loads and batches). */
  protected void beginInsert() throws SQLException
  {
    checkOpen();
  }

  protected final void updateRecordOnDisk(long rowId, Object source)
  {
    // The cast holds because getSyncLock only ever stores a RowHandle.
    RowHandle rowResult = (RowHandle) getSyncLock();
    rowResult.setRow(rowId, source);
  }

  protected void applyUpdate(IndexSet baseStatement3,FileObject fw3,
      CachedRowStore cacheRows,int bufferSize,ConnectOptions opts)
          throws SQLException
  {
    // The FileObject's string form is passed on as the table name.
    String tableName = fw3.toString();
    CursorUtil.bindIndexExpressions(this.getSyncLock(), this, tableName, baseStatement3, cacheRows, cacheRows.getExpressionValue(), cacheRows.getSecondValue(),opts);
  }

  /**
   * Default of 0; subclasses may override it to change what scanCondition passes to countRows.
   */
  protected long getFetchSize()
  {
    return 0L;
  }

  protected boolean isZeroHandle(long fileHeader)
  {
    return fileHeader == 0L;
  }

  protected long nextIndex(int value)
      throws SQLException
  {
    // One past the offset that computeOffset returns with its flag set to false.
    return 1L + computeOffset(false, value);
  }

  /**
   * The table argument is not used; only like and bits reach computeOffset.
   */
  public long nextSequence(RowCacheTable table,boolean like, int bits)
      throws SQLException
  {
    return computeOffset(like, bits);
  }
}
