package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * Table handle that can keep a per-table cache of fetched rows, keyed by
 * row id. The cache is used only when row caching is switched on in the
 * connection flags.
 */
public class RowCacheTable extends TableStatementBase
{
  /**
   * Per-table row cache. Key = row id, value = a copied {@link ResultStore}.
   */
  private com.dorlafen.global.LongKeyMap cache;

  /**
   * Each handle starts with its own empty cache, so rows cached through one handle are never
   * served by another.
   */
  protected RowCacheTable(TransactionManager trans,String aSql, com.dorlafen.global.Expression umt, int aMode, com.dorlafen.concurrent.ConnectOptions opts)
  {
    super(trans,aSql,umt,aMode,opts);
    cache = new com.dorlafen.global.LongKeyMap();
  }

  protected ResultSetBase getHandle() throws SQLException
  {
    return (ResultSetBase)getTable();
  }

  /**
   * Looks up rows by key when the row id taken from the values lies inside
   * the table. Returns null otherwise, or when the lookup fails.
   */
  protected com.dorlafen.concurrent.LockHandle executeQuery(Object aKeys1,Object aValues1) throws SQLException
  {
    long index = RowKeyUtil.toRowId(aValues1);
    if (index>=0&&!getHandle().advanceTo(index,getSettings())){
      try{
        return getHandle().acquireLock(aKeys1, aValues1, false, getSettings().lockTimeout);
      }catch(SQLException e){
        return null;
      }
    }
    return null;
  }

  protected boolean matchKeys(Object aKeys1,Object aValues1) throws SQLException
  {
    return getHandle().tryLock(aKeys1,aValues1);
  }
  /**
   * Stays inside the buffered rows when the target lies in [0, getMode()); otherwise it steps
   * through the table from a buffered key. Example: getMode() 10, getCount() 8 and amount 5 give
   * absIndex 13, so the step starts at the key in slot 9 and goes 13 - 9 = 4 rows on.
   */
  protected boolean moveBy(ResultStore rs, long amount) throws SQLException{
    long absIndex = rs.getCount()+amount;
    if (absIndex>=0&&absIndex<rs.getMode()){
      rs.setIndex((int)absIndex);
      return true;
    }else{
      long rowID;
      if (absIndex>=rs.getMode()&&rs.getMode()>0)
      {
        rowID = rs.getKeyAt(rs.getMode() - 1);
        absIndex = absIndex - (rs.getMode() -1);
      }else
      {
        // A negative target, or an empty buffer, steps from the key in slot 0 by the full
        // absIndex.
        rowID = rs.getKeyAt(0);
      }
      return fetchRow(offsetKey(rowID, absIndex), rs, rs.getState());
    }
  }

  /**
   * Row fetch. With row caching on, a cached copy of the row is served when
   * present; otherwise the row read from the table handle is copied into the
   * per-table cache.
   */
  protected boolean fetchRow(long rowID, ResultStore buffer, int aMode) throws SQLException
  {
    // Row ids start at 1; anything lower parks the buffer on getFirstKey() and reports no row.
    if (rowID<1){
      // Out of range.
      rewindCursor(buffer);
      return false;
    }else if (getHandle().advanceTo(rowID,getSettings())){
      // Past the end, the buffer is parked on getLastKey() and the fetch reports no row.
      moveToEnd(buffer);
      return false;
    }else{
      // row caching is on
      if ((getSettings().flags & 0x1000)!=0)
      {
        checkVersion();
        ResultStore cached = (ResultStore)cache.get(rowID);
        if (cached!=null){
          buffer.copyFrom(cached);
          return true;
        }
        // A cached copy is served for any mode, but only mode 1 reads fill the cache, and dbType
        // 16 never does; every other read falls through to the plain read below.
        if (aMode==1)
        switch (getSettings().driverType)
        {
          case 16:{
            break;
          }
          default:{
            boolean r = getHandle().checkRow(this,com.dorlafen.global.ValueUtil.valueOf(rowID),buffer,aMode,getSettings());
            if (r)
            {
              // The caller goes on reusing buffer, so the cache keeps its own store filled from
              // it.
              ResultStore c = getTable().getFetcher(this,1);
              c.copyFrom(buffer);
              // There is no per-entry eviction. Once the size passes the limit the whole cache is
              // emptied, so it can hold getTimeout()+1 entries before a clear.
              if (cache.size()>getTimeout()) cache.clear();
              cache.put(c.getKeyAt(0),c);
            }
            return r;
          }
        }
      }
      return getHandle().checkRow(this,com.dorlafen.global.ValueUtil.valueOf(rowID),buffer,aMode,getSettings());
    }
  }

  protected long offsetKey(long rowKeys1,long at) throws SQLException
  {
    return getHandle().countRows(this,rowKeys1,at);
  }


  protected int loadResultSet(com.dorlafen.sql.Column cells[],ResultSet aSet) throws SQLException
  {
    ResultSetBase tbl = getHandle();
    tbl.beginInsert();
    int c = 0;
    Object values[] = new Object[cells.length];
    Object obj;
    boolean cutFraction = false;
    Calendar calendar = getSettings().calendar;
    // Each insertRow result is passed into the next call, starting from -1 for the first row.
    long key = -1;
    while (aSet.next())
    {
      for(int i=0;i<cells.length;i++)
      {
        obj = aSet.getObject(i+1);
        // java.sql.Date, Time and Timestamp all extend java.util.Date, so the two subclasses are
        // tested first and Timestamp or plain Date go to convertTimestamp. Conversion runs only
        // when the settings carry a calendar.
        if ((obj instanceof Date )&&(calendar!=null)){
          if (obj instanceof java.sql.Date){
            obj = com.dorlafen.global.DateUtil.convertDate((java.sql.Date)obj,calendar,cutFraction);
          }else if (obj instanceof java.sql.Time){
            obj = com.dorlafen.global.DateUtil.convertTime((Time)obj,calendar,cutFraction);
          }else{
            obj = com.dorlafen.global.DateUtil.convertTimestamp((Date)obj,calendar,cutFraction);
          }
        }
        values[i] = obj;
      }
      key = tbl.insertRow(this, key, cells, values, null, getSettings(),tableName);
      c ++;
    }
    // Number of rows inserted; 0 when aSet is empty.
    return c;
  }

  protected long insertBatch(com.dorlafen.sql.Column[] cells, Object[] values, ResultHolder remain) throws SQLException
  {
    ResultSetBase tbl = getHandle();
    tbl.beginInsert();
    return tbl.insertRow(this,-1, cells, values, remain, getSettings(),tableName);
  }

  protected Object fetchRows(Object keys, Object values, Object assignTo[], Object trim[], int count[], boolean modes) throws SQLException
  {
    long key = RowKeyUtil.toRowId(keys);
    // The cached copy is dropped before the update, so a later fetch cannot serve the old row.
    evictRow(key);
    long rowKeys = getHandle().updateRow(this, key, values, assignTo, trim, count, modes, getSettings(), tableName);
    // A non-positive result from updateRow is reported as null.
    return rowKeys>0?com.dorlafen.global.ValueUtil.valueOf(rowKeys):null;
  }

  /**
   * Works on the row of the record's row id, then resets the record's mode.
   */
  protected boolean executeWith(ResultStore aRS, boolean aReserved) throws SQLException
  {
    try
    {
      return seekRowByKey(aRS.getRowId(),aReserved);
    }finally
    {
      // The mode is reset even when the delete throws.
      aRS.setMode(0);
    }
  }

  protected boolean processFlag(Object RowID, boolean aReserved) throws SQLException
  {
    return seekRowByKey(RowKeyUtil.toRowId(RowID), aReserved);
  }

  protected boolean seekRowByKey(long rowKeys1, boolean aReserved) throws SQLException
  {
    // drop the cached copy before the row is changed
    evictRow(rowKeys1);
    return getHandle().deleteRow(this,rowKeys1,aReserved,getSettings(),tableName);
  }

  /**
   * Returns a column value of the current row. Depending on the database
   * type and column type the value is read straight from the table;
   * otherwise it is read once and kept in the record.
   */
  protected Object getFieldValue(ResultStore rs, WrappedColumn col, int aType, String aTxt) throws SQLException
  {
    long cellKey = rs.getRowId();
    ResultSetBase tbl = getHandle();
    // For a zero handle every column reads as null without touching the table.
    if (tbl.isZeroHandle(cellKey))
    {
      return null;
    }
    try{
      switch (getSettings().driverType)
      {
        case 2:
          // Types 12 and 1 are java.sql.Types VARCHAR and CHAR. For dbType 2 these are read from
          // the current item and never kept in the record.
          if ((aType & 1)!=0&&(col.getSqlType()==12||col.getSqlType()==1))
            return tbl.readColumnValue(rs.getItem(rs.getCount()), col, aType,aTxt);
          break;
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
          // Columns at or past rs.getLimit() are read straight from the table; the others go on to
          // the default test.
          if (col.getIndex()>=rs.getLimit())
            return tbl.readColumn(rs, col, aType,aTxt);
          // falls through
        default:
          // aType 7 never takes this direct read, whatever its bits.
          if ((aType!=7)&&(aType & 1)!=0&&(col.getSqlType()==12||col.getSqlType()==1))
            return tbl.readColumn(rs, col, aType,aTxt);
          break;
      }
      // Any other value is read once per row position and column and kept in rs, so later calls
      // return the stored value.
      if (!rs.contains(rs.getCount(), col.getIndex()))
      {
        rs.setPair(rs.getCount(), col.getIndex(), tbl.readColumn(rs, col, aType,aTxt));
      }
      return rs.getPair(rs.getCount(), col.getIndex());
    }catch(NullPointerException n){
      throw com.dorlafen.global.ExceptionFactory.create("You are trying to access a closed table "+getDisplayName(),393216);
    }
  }

  protected void rewindCursor(ResultStore r) throws SQLException
  {
    r.setValue(0, getFirstKey());
    r.setIndex(0);
    r.setMode(0);
  }
  protected void moveToEnd(ResultStore r) throws SQLException
  {
    r.setValue(0, getLastKey());
    r.setIndex(0);
    r.setMode(0);
  }

  /**
   * Return the RowId of the first row in the bound table.
   */
  protected long getFirstKey() throws SQLException
  {
    return getHandle().getFetchSize();
  }

  /**
   * Return the RowId of the last row in the bound table.
   */
  protected long getLastKey() throws SQLException
  {
    return getHandle().nextIndex(getSettings().lockTimeout);
  }

  @Override
  protected void executeStatement(ResultStore currentRecord)
  {
	try {
	    // A failed release is swallowed, so this method never throws.
	    getHandle().releaseFetcher(currentRecord);
	} catch(SQLException s) {
    }
  }

  protected void evictRow(long rowKeys)
  {
    cache.remove(rowKeys);
  }

  /** Drop every cached row snapshot. */
  protected void clearCache()
  {
    cache.clear();
  }

  public long getRowCount(boolean aReserverd) throws SQLException
  {
    return getHandle().computeOffset(aReserverd,getSettings().lockTimeout);
  }
}
