/*
 * Buffered table that sends every read and write to its store, cast to CachedStore. In bufferMode
 * 4096 it also keeps single-row buffers by row number in cache. moveRelative reuses rows the
 * caller's buffer already holds, and otherwise calls moveTo, which tries cache before the store.
 * updateRow and setRowState evict the row first, so cache does not hand back the old copy.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.BlobValue;
import com.valsalia.concurrent.SessionOptions;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.DateTimeFactory;
import com.valsalia.global.HashBucketBase;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Encapsulate rowset
 */
public
class CachedCursor
    extends BufferedTable
{
  /** rows cached by row number */
  private HashBucketBase cache = new HashBucketBase();
  protected CachedCursor( SessionState dt, String tablename, QualifiedName valueSource, int server_buffer_cursor_ver, SessionOptions sql_or_qt)
  {
    super( dt, tablename, valueSource, server_buffer_cursor_ver, sql_or_qt);
  }
  protected CachedStore getDelegate() throws SQLException
  {
    // The store installed by the superclass must be a CachedStore, since every delegate call goes
    // through this cast.
    return (CachedStore)getStore();
  }
  protected boolean seekRow( int row) throws SQLException
  {
      if ( row < 0)
          return false;
      return getDelegate().seek(row);
  }
 @Override
 protected BlobValue loadLongValue( Object table, byte[] Buffer_tag) throws SQLException
 {
   // The tag starts with the big-endian total length. A read error from the store
   // is passed on to the caller.
   int totalLen = BigEndianWriter.bytesToInt( Buffer_tag);
   // hasLongValue judges the tag's leading length; when it refuses, null comes back without a
   // store read.
   if (hasLongValue( totalLen)==false)
       return null;
    try{
        return getDelegate().readLongValue(table, totalLen, false, options.accessMode);
    }
    catch( SQLException e)
    {
        throw e;
    }
  }
  @Override
  protected  boolean setLongValue( Object col, byte[] val) throws SQLException
  {
      return getDelegate().writeLongValue(col, val);
  }
  @Override
  public void collectRows(Vector rowsContainer) throws SQLException {

    if (isEmpty()==false)
      this.getDelegate().collectRows(rowsContainer);
  }

  @Override
  public ResultSet toResultSet() throws SQLException
  {
      // An empty table hands the store an empty vector.
      Vector v = new Vector();
      collectRows( v);
      return getDelegate().toResultSet( v, owner);
  }
  /**
   * Stays within the buffered rows when it can, and otherwise calls moveTo in the buffer's own
   * direction.
   */
  protected boolean moveRelative(RowBuffer target, int steps) throws SQLException {

	// refresh the row count when stepping onto the last known row
	if(steps == 1 && getPosition(target) + 1 == countRows(false)){
		try {
			countRows(true);
		} catch(SQLException e) {
			// Error code 721152 leaves the old count in place; any other failure propagates.
			if(e.getErrorCode() != 721152) {
				throw e;
			}
		}
	}

    int targetRowNumber = getPosition(target) + steps;
    { // reuse the rows already held by the buffer
      ((PositionedRowBuffer)target).position = ((PositionedRowBuffer)target).position - target.offset;
      // After the rewind, position and total both name the row at buffer index 0.
      int total = ((PositionedRowBuffer)target).position;
      // Example: total 10 and count 5 hold rows 10 to 14; target 12 sets offset 2 with no store
      // access, while target 15 goes to moveTo.
      if ( targetRowNumber < total + target.count &&
           total <= targetRowNumber)
      {
          target.offset = targetRowNumber - total;
          ((PositionedRowBuffer)target).position = targetRowNumber;
          return ( true);
      }
    }
    return moveTo( targetRowNumber, target, target.direction);
  }
  protected boolean moveTo(int targetRow, RowBuffer             row, int bookmarkSearchDirection) throws SQLException
  {
      // Row numbers start at 1; anything lower leaves the buffer before the first row and reports
      // false.
      if ( targetRow < 1)
      {
          resetPosition( row);
          return false;
      }
      if (options.bufferMode == 4096)
      {
        validateCache();
        // A hit is copied into the caller's buffer with no store call.
        RowBuffer _row = ( RowBuffer)cache.get( targetRow);
        if ( _row!= null)
        {
            row.copyFrom( _row);
            return ( true);
        }
        else
        if ( bookmarkSearchDirection==1)
        {
          // Only direction 1 fetches and caches a miss; other directions use the plain store call
          // at the end.
          boolean me = getDelegate().moveTo( cursorState, targetRow, row, bookmarkSearchDirection, options.accessMode);
          // Only a one-row result is cached, copied into a new buffer so later changes to the
          // caller's buffer don't reach it.
          if ( row.count == 1)
          {
              RowBuffer _delegate = getDelegate().createRowBuffer( this, 1);
              _delegate.copyFrom( row);
              // Once cache holds more than getCacheLimit entries it is emptied first, so it never
              // exceeds the limit plus one.
              if (cache.size() > getCacheLimit())
              {
                  cache.clear();
              }
              // Lookups use targetRow, so the copy's getKey(0) must equal it for a later hit.
              cache.put( _delegate.getKey(0), _delegate);
          }
          return me;
        }
      }
      return getDelegate().moveTo( cursorState, targetRow, row, bookmarkSearchDirection, options.accessMode);
  }
  /**
   * Inserts each row of rs by its first columns001.length columns and returns how many were
   * inserted; an empty rs gives 0.
   */
  protected int loadFromResultSet( int[] columns001, ResultSet rs) throws SQLException
  {
      CachedStore delegate = this.getDelegate();
      delegate.prepareInsert();
      int count = 0;
      Object[] row = new Object[ columns001.length];
      boolean adjust = false;
      Calendar _cal = options.calendar;
       while ( rs.next ())
       {
        for ( int col=0; col < columns001.length; col++)
        {
          Object v = rs.getObject( col + 1);
          // Dates and times are rebuilt with the session calendar, with adjust false; without a
          // calendar they pass through unchanged.
          if ( v instanceof Date && _cal != null)
          {
            if ( v instanceof java.sql.Date)
            {
              v = DateTimeFactory.toSqlDate(
                  (java.sql.Date)v,
                  _cal,
                  adjust
                  );
            }
            else
            if ( v instanceof Time)
            {
              v = DateTimeFactory.toSqlTime(
                  (Time)v,
                  _cal,
                  adjust
                  );
            }
            else
            v = DateTimeFactory.toSqlTimestamp(
                (Date)v,
                _cal,
                adjust
                );
          }
          row[ col] = v;
        }
        delegate.insertRow(
            this,
            columns001,
            row,
            null,
            options,
            owner
            );
        count ++;
      }
      return ( count);
    }
  protected int batchInsert( int[] columns001, Object[] values, ExecutionContext nothing) throws SQLException
  {
      CachedStore delegate = this.getDelegate();
      delegate.prepareInsert();
      return delegate.insertRow(
              this,
              columns001,
              values,
              nothing,
              options,
              owner
              );
  }
  protected int updateRow( int flag, Object table, Object[] param2, Object[] oldRow, int[] columns001, boolean deleteRow) throws SQLException
  {
      // flag is the row number; evicting it first keeps cache from serving the pre-update row.
      evictRow( flag);
      return getDelegate().updateRow(
                this,
                flag,
              table,
              param2,
                oldRow,
              columns001,
              deleteRow,
              options,
              owner
              );
  }
  protected boolean setRowState( int targetRow, boolean flag) throws SQLException
  {
      evictRow( targetRow);
      return getDelegate().setRowState(
               this, targetRow, flag, options, owner
               );
  }
  // loads the column value on first access and keeps it in the row buffer
  protected Object getCachedValue( RowBuffer row, ColumnRef column, int absIndex, String tag) throws SQLException
  {
      // Position 0 is before the first row, so null comes back.
      if ( getPosition(row)==0)
      {
          return null;
      }
      try{
       // A null the store returned is still marked loaded and is not fetched again.
       if ( row.loaded[row.offset][column.index] == false)
       {
        row.values[row.offset][column.index]
            = getDelegate().getValue( row.records[row.offset], column, absIndex, tag);
        row.loaded[row.offset][column.index]
            =  true;
       }
       return row.values[row.offset][column.index];
      }
      catch ( NullPointerException e)
      {
          // the table may have been closed
          throw ConversionErrors.create( "Maybe you are trying to access a closed table " + this.getName(),
                  393216);
      }
  }
  protected int getPosition( RowBuffer row) throws SQLException
  {
      return ((PositionedRowBuffer)row).position;
  }
  protected void resetPosition( RowBuffer row) throws SQLException
  {
      ((PositionedRowBuffer)row).position =  0;
      row.offset =  0;
      row.count = 0;
  }
  protected void moveToEnd( RowBuffer row) throws SQLException
  {
      // With 20 rows the position becomes 21, one past the last, and the buffer holds nothing.
      int lastPosition = countRows(false) + 1;
      ((PositionedRowBuffer)row).position = lastPosition;
      row.offset = row.count = 0;
  }

    @Override
    protected void notifyListener( LobAccessor wait) {
      // An SQLException from the store's notification is dropped and never reaches the caller.
      try{
        getDelegate().notifyListener( wait);
      }
      catch (SQLException e)
      {
          // ignored
      }
    }
  protected void evictRow( int row)
  {
      cache.remove( row);
  }
  @Override
  protected void clearCache()
  {
      cache.clear();
  }
};
