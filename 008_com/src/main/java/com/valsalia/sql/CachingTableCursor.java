/*
 * Adapts a TableHandle to a QueryExecutor table whose rows are addressed by long record numbers,
 * carried in tickets and in column 0 of ColumnSet buffers. Navigation goes through skipRows, which
 * either moves within the rows already in the buffer or asks the table to locate a new record and
 * then calls fetchPage to fill the buffer. fetchPage can serve and store single-row copies in a
 * long-keyed cache, and each update and delete path first evicts the affected record so the next
 * fetch reads it from the table. Reads, locks, inserts and row counts are delegated to the table
 * along with the cursor's settings.
 */
package com.valsalia.sql;

import com.dorlafen.io.CloseableHandle;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.LongHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

public class CachingTableCursor extends TableHandle
{
  /**
   * Single-row ColumnSet copies keyed by record number; only fetchPage fills it, and it is emptied
   * all at once when it grows past getMaxCacheSize.
   */
  private LongHashMap cache = new LongHashMap();
  
  protected CachingTableCursor(LockManager filter, String name, QualifiedName qname, int openMode, ConnectionSettings connectionSettings)
  {
    super(filter, name, qname, openMode, connectionSettings);
  }
  
  /**
   * Narrows the inherited table to QueryExecutor, so the parent must hold one or the cast throws
   * ClassCastException.
   */
  protected QueryExecutor getTable()
    throws SQLException
  {
    return (QueryExecutor)super.getTable();
  }
  
  @Override
  protected CloseableHandle acquireLock(Object delegate1, Object rowId)
    throws SQLException
  {
    // Negative record numbers, records the table reports as deleted, and a SQLException from the
    // lock attempt all give null, so callers get a null handle instead of an exception in all
    // three cases.
    long recordId = ByteConverter.toLong(rowId);
    if (recordId < 0L || getTable().isDeleted(recordId, getSettings())) {
      return null;
    }
    try
    {
      return getTable().acquireLock(delegate1, rowId, false, getSettings().lockTimeout);
    }
    catch (SQLException ignored) {}
    return null;
  }
  
  @Override
  public boolean unlock(Object delegate1, Object rowId)
    throws SQLException
  {
    return getTable().tryReplaceLock(delegate1, rowId);
  }
  
  protected boolean skipRows(ColumnSet dataCursor, long delta)
    throws SQLException
  {
    // Example: on row 3 of a 10-row buffer, delta 4 gives 7 and only the current row index
    // changes, while delta 8 gives 11 and leads to a page fetch.
    long newPos = dataCursor.getCurrentRow() + delta;

    if ((newPos >= 0L) && (newPos < dataCursor.getRowCount()))
    {
       dataCursor.setCurrentRow((int)newPos);
       return true;
    }

    long fromRow;
    // Past the end of a non-empty buffer, the move restarts from the last buffered record with an
    // offset relative to it. With 10 rows and newPos 11, locate starts at the record in row 9 and
    // moves 2. Before the start or from an empty buffer, it moves from the record in row 0 by the
    // full newPos.
    if ((newPos >= dataCursor.getRowCount()) && (dataCursor.getRowCount() > 0)) {
      fromRow = ByteConverter.toLong(dataCursor.getValue(dataCursor.getRowCount() - 1));
      newPos -= dataCursor.getRowCount() - 1;
    } else {
      fromRow = ByteConverter.toLong(dataCursor.getValue(0));
    }
    // The buffer's capacity is passed as fetchPage's mode, so only a buffer of capacity 1 takes
    // the storing branch of the cache.
    return fetchPage(locate(fromRow, newPos), dataCursor, dataCursor.getCapacity());
  }
  
  protected boolean fetchPage(long p, ColumnSet target, int mode)
    throws SQLException
  {
    // Record numbers below 1 park the buffer at the start position, and deleted records park it at
    // the end position; neither case yields a row.
    if (p < 1L) {
      setFirstPage(target);
      return false;
    }
    if (getTable().isDeleted(p, getSettings())) {
      setLastPage(target);
      return false;
    }
    
    // Row caching is only active when flag 0x1000 is set
    if ((getSettings().pageSize & 0x1000) != 0) {
      prepareCache();
      
      ColumnSet cached = (ColumnSet)cache.get(p);
      if (cached != null) {
        target.copyCurrentFrom(cached);
        return true;
      }
      // dbType 16 stores nothing in the cache and reads through the final matchesFilter call,
      // though cache hits are still served above.
      switch (getSettings().dbType)
      {
      case 16: 
        break;
      default: 
        if (mode == 1) {
          boolean result = getTable().matchesFilter(this, ValueConverter.boxLong(p), target, mode, getSettings());
          
          if (result)
          {
            // The cached copy lives in a fresh one-row buffer from the table and is keyed by the
            // record number in its column 0; it is stored only when matchesFilter returned true.
            ColumnSet clone = getTable().getRecordBuffer(this, 1);
            clone.copyCurrentFrom(target);
            

            // Once the count exceeds the limit, the whole cache is dropped instead of single
            // entries being evicted.
            if (cache.getCount() > getMaxCacheSize()) {
              cache.clear();
            }
            cache.put(ByteConverter.toLong(clone.getValue(0)), clone);
          }
          
          return result;
        }
        break;
      }
      
    }
    // Uncached path: used when flag 0x1000 is off, for dbType 16, and for any mode other than 1.
    return getTable().matchesFilter(this, ValueConverter.boxLong(p), target, mode, getSettings());
  }
  
  protected long locate(long startOffset, long offsetMove)
    throws SQLException
  {
    return getTable().locate(this, startOffset, offsetMove);
  }
  


  /**
   * Passes each row of rs to updateBatch, feeding the long it returns into the next call starting
   * from -1. It returns the number of rows read, which is 0 for an empty result set.
   */
  protected int loadRows(Column[] columns, ResultSet rs)
    throws SQLException
  {
    QueryExecutor table = getTable();
    table.checkOpen();
    
    int rowCount = 0;
    Object[] rowValues = new Object[columns.length];
    
    boolean timezoneTry = false;
    Calendar calendar = getSettings().calendar;
    
    long row = -1L;
    

    while (rs.next()) {
      for (int col = 0; col < columns.length; col++) {
        Object val = rs.getObject(col + 1);
        // With a calendar set, date values are converted according to their subtype so each keeps
        // its SQL type: java.sql.Date, Time, and any other Date each go through their own
        // DateTimeUtil call.
        if (((val instanceof Date)) && (calendar != null)) {
          if ((val instanceof java.sql.Date)) {
            val = DateTimeUtil.toSqlDate((java.sql.Date)val, calendar, timezoneTry);
          } else if ((val instanceof Time)) {
            val = DateTimeUtil.toSqlTime((Time)val, calendar, timezoneTry);
          } else {
            val = DateTimeUtil.toTimestamp((Date)val, calendar, timezoneTry);
          }
        }
        rowValues[col] = val;
      }
      row = table.updateBatch(this, row, columns, rowValues, null, getSettings(), context);
      rowCount++;
    }
    return rowCount;
  }
  
  protected long insertRows(Column[] columns, Object[] rowValues, ResultHolder rs)
    throws SQLException
  {
    QueryExecutor table = getTable();
    table.checkOpen();
    return table.updateBatch(this, -1L, columns, rowValues, rs, getSettings(), context);
  }
  
  @Override
  protected Object updateRow(Object ticket, Object oldRow, Object[] newRow, Object[] dataRowValues, int[] changeColumns, boolean hasGeneratedKeys)
    throws SQLException
  {
    // The record is evicted before the table writes, so the cache cannot return the old row. A
    // table result of 0 or below becomes null; otherwise the new record number is boxed.
    long row = ByteConverter.toLong(ticket);
    removeFromCache(row);
    
    long newRowNum = getTable().insertRows(this, row, oldRow, newRow, dataRowValues, changeColumns, hasGeneratedKeys, getSettings(), context);
    

    return newRowNum > 0L ? ValueConverter.boxLong(newRowNum) : null;
  }
  
  @Override
  protected boolean deleteRow(ColumnSet dataCursor, boolean hasChanges)
    throws SQLException
  {
    try {
      return lockPage(dataCursor.getCurrentLong(), hasChanges);
    } finally {
      // The row count is cleared even when lockPage throws.
      dataCursor.setRowCount(0);
    }
  }
  
  @Override
  protected boolean deleteByKey(Object ticket, boolean hasChanges)
    throws SQLException
  {
    return lockPage(ByteConverter.toLong(ticket), hasChanges);
  }
  
  /**
   * Shared by both delete paths: evicts the record from the cache, then hands it to the table's
   * updateRow together with hasChanges.
   */
  protected boolean lockPage(long p, boolean hasChanges)
    throws SQLException
  {
    removeFromCache(p);
    return getTable().updateRow(this, p, hasChanges, getSettings(), context);
  }
  


  protected Object readField(ColumnSet baseCursor, Column column, int options, String varType)
    throws SQLException
  {
    long key = baseCursor.getCurrentLong();
    QueryExecutor table = getTable();
    // Records the table reports through isNoLimit yield null for every column.
    if (table.isNoLimit(key))
    {
      return null;
    }
    try {
      switch (getSettings().dbType) {
      case 2: 
        // For dbType 2, option bit 0 with a column size of 12 or 1 reads straight from the raw
        // current value. Otherwise control falls through to the break shared with 4, 6 and 10 and
        // reaches the per-cell cache below.
        if (((options & 0x1) != 0) && ((column.size() == 12) || (column.size() == 1)))
        {
          return table.readColumn(baseCursor.getCurrentRawValue(), column, options, varType);
        }
        
      case 4: 
      case 6: 
      case 10: 
        break;
      

      case 12: 
      case 14: 
      case 16: 
      case 18: 
      case 20: 
      case 22: 
        // When the column number is below the buffer's column count, this falls through into the
        // default test.
        if (column.getColumnIndex() >= baseCursor.getColumnCount()) {
          return table.readColumnFromRecord(baseCursor, column, options, varType);
        }
        
      default: 
        // Options value 7 never takes the direct read even though its bit 0 is set. Options 1 or 3
        // with a size-12 column read directly, bypassing the cell cache.
        boolean iCheckIt = (options != 7) && ((options & 0x1) != 0);
        if ((iCheckIt) && ((column.size() == 12) || (column.size() == 1))) {
          return table.readColumnFromRecord(baseCursor, column, options, varType);
        }
        break;
      }
      // Values are cached per current row and column, and each pair is read from the table
      // once.
      if (!baseCursor.isCellSet(baseCursor.getCurrentRow(), column.getColumnIndex())) {
        Object columnValue = table.readColumnFromRecord(baseCursor, column, options, varType);
        
        baseCursor.setCell(baseCursor.getCurrentRow(), column.getColumnIndex(), columnValue);
      }
      return baseCursor.getCell(baseCursor.getCurrentRow(), column.getColumnIndex());
    }
    catch (NullPointerException ignored)
    {
      throw SqlErrors.create("You are trying to access a closed table " + getTableName(), 393216);
    }
  }
  




  /**
   * Column 0 gets the table's start position and the buffer is emptied, so a later skipRows from
   * the empty buffer moves from that position.
   */
  protected void setFirstPage(ColumnSet dataCursor)
    throws SQLException
  {
    dataCursor.setLongValue(0, getStartOffset());
    dataCursor.setCurrentRow(0);
    dataCursor.setRowCount(0);
  }
  




  /**
   * Same as setFirstPage, but column 0 gets the table's next id, so a later skipRows moves from
   * the end.
   */
  protected void setLastPage(ColumnSet dataCursor)
    throws SQLException
  {
    dataCursor.setLongValue(0, getEndOffset());
    dataCursor.setCurrentRow(0);
    dataCursor.setRowCount(0);
  }
  
  protected long getStartOffset()
    throws SQLException
  {
    return getTable().defaultLimit();
  }
  
  protected long getEndOffset()
    throws SQLException
  {
    return getTable().nextId(getSettings().lockTimeout);
  }
  
  /**
   * Hands the buffer back to the table; a SQLException is ignored so that releasing a row never
   * fails.
   */
  @Override
  protected void releaseRow(ColumnSet baseCursor)
  {
    try
    {
      getTable().cacheRecord(baseCursor);
    }
    catch (SQLException ignored) {}
  }
  
  protected void removeFromCache(long p)
  {
    cache.remove(p);
  }
  
  @Override
  protected void clearCache()
  {
    cache.clear();
  }
  
  @Override
  public long getRowCount(boolean commitIfDeleted)
    throws SQLException
  {
    return getTable().lookupId(this, commitIfDeleted, getSettings().lockTimeout);
  }
}
