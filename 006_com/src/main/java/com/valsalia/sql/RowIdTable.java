/*
 * Adds row-id based locking, cursor tracking, buffer pooling and index queries to AbstractTable,
 * leaving record storage to subclasses. Row locks live in lockTable, keyed by row id, with a
 * special header key that locks the whole table. acquireLock and waitForLock poll that map in 5 ms
 * steps. The release methods remove entries under the map's monitor and then free the handle
 * outside it. fetchBlock resolves a column condition to a row-id scan, an index stream or a codec
 * lookup, filters the hits through fetchRecord when needed, and caches the result by its SQL text.
 * Record edits reach open cursors through the BlockCache listeners that resetCacheCounters
 * installs.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Equality;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.Queue;
import com.valsalia.collection.IntVector;
import com.valsalia.collection.RangeList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class RowIdTable extends AbstractTable
{
  // map of row id (byte[]) to the RegionHandle locking it
  private ObjectHashtable lockTable = new ObjectHashtable( 100);

  /**
   * Cursors registered by addCursor. releaseStatement removes them again. Access is guarded by
   * synchronizing on the queue itself.
   */
  private Queue openCursors = new Queue();
  /**
   * BlockCache instances that receive change and removal events. Each one is added by
   * resetCacheCounters.
   */
  private ObjectArrayList listeners = new ObjectArrayList();
  /**
   * Spare SlotBuffers keyed by a short string built from buffer dimensions. A buffer is removed
   * from this map when handed out, so two callers never get the same cached buffer.
   */
  private ObjectHashtable bufferCache = new ObjectHashtable();

  protected abstract byte[] locateRecord( AbstractStatement statement, byte[] root, int rowNumber)
  throws SQLException;

  /**
   * The buffer's position, state and the first count rows are reset before reading, so stale rows
   * never survive a short read. state ends up as readRows' result, and any positive value means at
   * least one row was read. Callers in this class pass cp.lockTimeout as flags.
   */
  protected boolean fetchRecord( AbstractStatement statement, byte[] recno, SlotBuffer buffer,
                                 int count, int flags) throws SQLException
  {
    try
    {
      buffer.position = 0;
      buffer.state = 0;
      buffer.clearRows( 0, count);
      buffer.state = readRows( statement, recno, count, buffer.slots, buffer, flags);
      return buffer.state > 0;
    }
    catch (NullPointerException ex)
    {
      // A NullPointerException during the read is reported as a closed-table error with code
      // 393216, naming the table.
      throw ErrorFactory.create( "Maybe you are trying to access a closed table " + getTableName(),
                                 393216);
    }
  }

  protected abstract int readRows( AbstractStatement statement, byte[] recno, int count,
                                   byte[][] records, SlotBuffer buffer, int flags) throws SQLException;

  /** The row update that CachedTable.updateRecord hands to buildUpdate, under its other name. */
  protected byte[] updateRecord( CachedTable table, byte[] recno, Object owner,
                                          Object[] oldValues, Object[] newValues, int[] columns,
                                          boolean force, ConnectionConfig cp, String hint) throws SQLException {
    return buildUpdate( table, recno, owner, oldValues, newValues, columns, force, cp, hint);
  }

  protected abstract boolean deleteRecord( CachedTable table, byte[] recno, boolean force,
                                           ConnectionConfig cp, String hint) throws SQLException;

  /**
   * A row counts as locked if it has its own entry or if the header key is present, since a header
   * lock covers every row.
   */
  protected boolean isLocked( byte[] recno) throws SQLException
  {
    return (lockTable.get( recno) != null)
    || (lockTable.get( DefaultKeyHolder.HEADER_KEY) != null);
  }

  protected boolean isNull( Object value)
  {
    return value == null;
  }

  protected abstract int getKeyLength();

  protected RowIdTable( String catalog, String schema, int storageFormat,
                            int languageCode, int defaultCharsetDriver, int defaultDriverNumber,
                            int byte_)
  throws SQLException
  {
    super( catalog, schema, storageFormat, languageCode, defaultCharsetDriver,
           defaultDriverNumber, byte_);
  }

  protected abstract RegionHandle lockRegion( Object owner, byte[] recno, boolean waitForLock,
                    int maxsize)
  throws SQLException;

  /**
   * Returns null, without taking anything, when the owner already holds the row lock or the table
   * header lock. Otherwise it asks lockRegion for a handle and records a non-null result under the
   * row id.
   */
  protected RegionHandle acquireLock( Object owner, byte[] recno, boolean waitForLock,
                              int maxsize)
  throws SQLException
  {
    try
    {
      RegionHandle lr = (RegionHandle) lockTable.get( recno);
      if (lr == null) // wait while the whole table is locked
      {
        int i = 0;
        // Polls every 5 ms while another owner holds the header lock. i grows by 5 per pass, so
        // maxsize acts as a rough millisecond budget. With maxsize 20, i runs 0, 5, 10, 15, 20
        // without throwing, reaches 25 after the fifth sleep, and the next pass throws code
        // 721152.
        while ( (lr = (RegionHandle) lockTable.get( DefaultKeyHolder.HEADER_KEY)) != null)
        {
          if (lr.getOwner() == owner)
            return null;
          if (i > maxsize)
            throw ErrorFactory.create(
                                 "Table " + this.getTableName()
                                 +
                                 " has been locked by another process",
                                 721152);
          i += 5;
          try
          {
            Thread.sleep( 5L);
          }
          catch (InterruptedException ex1)
          {
          }
        }
      }
      else if (lr.getOwner() == owner)
        return null;
      // The row is not re-checked after the header wait. lockRegion itself decides, using
      // waitForLock and maxsize, whether it can take the row.
      if( (lr = lockRegion( owner, recno, waitForLock, maxsize)) != null)
      {
        lockTable.put( ByteArrayUtil.copy( recno), lr);
      }
      return lr;
    }
    catch (SQLException ex2)
    {
      // Any SQLException, including the header-timeout one above, is rethrown as a lock conflict.
      // It names either the table header or the row id in hex, so callers see a single error code,
      // 721152.
      throw ErrorFactory.create( (recno == DefaultKeyHolder.HEADER_KEY ?
                          "Table header "
                          : "Rowid " + com.dorlafen.global.ByteArrayUtil.toHexString( recno)) + " in " + getTableName() +
                          " has been locked by another process",
                          721152);
    }
  }

  /**
   * Returns false when owner holds the row or header lock, or when the lock clears in time. It
   * returns true only when the budget runs out while still locked. With maxsize 10 there are two 5
   * ms sleeps (10 then 5), and at 0 it returns true.
   */
  protected boolean waitForLock( Transaction owner, byte[] recno, int maxsize) throws SQLException
  {
    RegionHandle lr = (RegionHandle) lockTable.get( recno);
    if (lr != null)
    {
      if(lr.getOwner() == owner) return false;
    }
    else if( (lr =(RegionHandle) lockTable.get( DefaultKeyHolder.HEADER_KEY)) != null
          && lr.getOwner() == owner) return false;
    
    // recno is locked by other owner
    while( isLocked( recno))
    { if( maxsize <= 0) return true;
      maxsize -= 5;
      try
      {
      Thread.sleep( 5L);
      }
      catch (InterruptedException ex1)
      {
      }
    }
    return false;
  }

  /**
   * The entry is removed and, if it maps to a different handle than lockable, put back. This keeps
   * another holder's entry intact. lockable is released in either case, after leaving the
   * lockTable monitor.
   */
  protected void releaseLock( byte[] recno, RegionHandle lockable) throws SQLException
  {
    if (lockable == null)
      return;
    Object handle;
    synchronized (lockTable)
    {
      handle = lockTable.remove( recno);
      if (handle != lockable)
        if (handle != null)
          lockTable.put( ByteArrayUtil.copy( recno), handle);
    }
    RegionHandle.release( lockable);
  }

  /**
   * An entry owned by someone else is restored and nothing is released. The result is false only
   * when releasing the owner's handle throws, so a row with no lock at all still yields true.
   */
  protected boolean releaseLockFor( Object owner, byte[] recno)
  {
    RegionHandle lr;
    synchronized (lockTable)
    {
      if( (lr = (RegionHandle) lockTable.remove(
        recno)) != null
        && lr.getOwner() != owner)
      { lockTable.put( ByteArrayUtil.copy(
          recno), lr);
        lr = null;
      }
    }
    if (lr != null)
      try
      {
        RegionHandle.release( lr);
      }
      catch (SQLException ex)
      {
        return false;
      }
    return true;
  }
  
  /** AbstractTable's matchesValue: the owner's lock on the row let go, as releaseLockFor does. */
  protected boolean matchesValue( Object owner, byte[] recno)
  {
    return releaseLockFor( owner, recno);
  }

  protected void releaseStatement( AbstractStatement statement) {
      if( statement instanceof FilteredRowSource) 
        removeCursor( (FilteredRowSource) statement);
  }
  
  /**
   * Works on a snapshot of keys and values, so releaseLock can change the table during the loop.
   * Release failures are ignored so the remaining locks still get released. AbstractTable's
   * releaseValue: every row lock the owner holds.
   */
  protected void releaseValue( Object owner)
  { if( lockTable.size() > 0)
    { Object[][] kvs = lockTable.keysAndValues();
      Object[] keys = kvs[0], values = kvs[1];
      for( int i = 0; i < keys.length; i++)
      { RegionHandle lr = (RegionHandle) values[i];
        if( lr != null && lr.getOwner() == owner)
          try { releaseLock( (byte[]) keys[i], lr);
          }
          catch( SQLException ex){ }
      }
    }
  }

  /**
   * A table holding any row or header lock cannot be released, whatever the superclass allows.
   */
  public boolean isReleasable()
  {
    return super.isReleasable()
    &&lockTable.size() == 0;
  }

  /**
   * Handles are taken and the map is cleared under the monitor. They are then released outside it,
   * and a failure on one handle does not stop the rest.
   */
  public void clearCache() throws SQLException
  {
    super.clearCache();
    if( lockTable.size() > 0)
    { Object[] values;
      int i = 0;
      synchronized( lockTable)
      { values = lockTable.values();
        lockTable.clear();
      }
      for( ; i < values.length; i++)
        try
        {
          RegionHandle.release( (RegionHandle) values[i]);
        }
        catch( SQLException e)
        {
        }
    }
  }

  protected int decodeInt( byte[] index)
  {
    return ByteUtils.toInt( index);
  }

  protected byte[] encodeInt( int search)
  {
    return ByteUtils.toBytes( search);
  }
  
  protected abstract boolean isDeleted( byte[] recno);
  protected abstract boolean isEmptyRecord( byte[] recno);
  protected abstract byte[] getRootRecord();
  protected abstract byte[] getHeaderRecord();
  protected abstract int getRecordStatus( byte[] recno) throws SQLException;
  
  /**
   * A closed table reports no locked rows. Each entry is read from a snapshot and paired with its
   * current record status.
   */
  public void collectColumns(Vector cached) throws SQLException
  { if( isClosed()) return;
    if( lockTable.size() > 0)
    { Object[][] kvs;
      synchronized( lockTable)
      { kvs = lockTable.keysAndValues();
      }
      Object[] keys = kvs[0], values = kvs[1];
      for( int i = 0; i < keys.length; i++)
      { byte[] ri = (byte[]) keys[i];
        cached.addElement( new RecordRef( (RegionHandle) values[i], this, ri,
                                            getRecordStatus( ri)));
      }
    }
  }
  
  /**
   * Builds an in-memory result set describing locked rows. Its columns are a record number, every
   * table column, a status text and the RecordRef itself. With three table columns the header has
   * six entries: 0 record number, 1–3 data, 4 status text, 5 RecordRef.
   */
  protected ResultSet createResultSet(Vector cached, ConnectionConfig configuration,
                                      String hint) throws SQLException
  {
    Column[] header = new Column[ getColumnCount() + 3];
    header[0] = new Column( null,
                                   0, "RECORD NUMBER",
                                   Types.INTEGER, 1, 8, 0, 0,
                                   hint);
    for( int i = 0; i < getColumnCount(); i++)
      header[i + 1] = ColumnFactory.createColumn( getColumnAt( null, i),
                                            hint);
    header[getColumnCount() + 1] = new Column( null,
        0, "STATUS", Types.VARCHAR, 1, 40, 0, 0,
        hint);
    header[getColumnCount() + 2] = new Column( null,
        0, "STATUS", Types.JAVA_OBJECT,
        1, 40, 0, 0, hint);

    ObjectArrayList rows = new ObjectArrayList( cached.size());
    if (cached.size() > 0)
    {
      // One single-row buffer from the pool is reused for every locked row.
      SlotBuffer rb = getRowBuffer( 1);
      RecordRef lr;
      for (int i = 0; i < cached.size(); i++)
      {
        lr = (RecordRef) cached.elementAt( i);
        Object[] vs = new Object[ header.length];
        vs[0] = Equality.toInteger( lr.recordId);
        // If the record cannot be read, its data columns stay null, but the row is still listed
        // with its number and status.
        if( readRows( null, lr.bytes, 1, null, rb, 0) > 0)
          for( int j = 0; j < getColumnCount(); j++)
            vs[j + 1] = evaluateExpression( rb, header[j + 1], 96, hint);
        vs[getColumnCount() + 1] = lr.getDescription();
        vs[getColumnCount() + 2] = lr;
        rows.add( vs);
      }
    }
    return new CachedResultSet( header, rows, hint);
  }

  protected abstract RowCodec openIndex(int indexNumber, ColumnCondition cond, int byte_, String hint) throws SQLException;
  
  protected abstract boolean checkIndex(int indexNumber, RowCodec codec2, int nf, String hint) throws SQLException;
  protected abstract RowIterator queryIndex(int indexNumber, ColumnCondition condition, RowCodec codec2, String hint, int nf, String hint2) throws SQLException;

  /**
   * Resolves one condition to a RowIterator of row ids. The search value is derived first, and its
   * SQL form becomes the cache key. Unless condition.resolved is set, a cached iterator is
   * returned as is, and a newly built one is stored. Index numbers -1 and -2 go through bindParam,
   * non-negative ones use the index at that slot, and any other number is an internal error.
   */
  protected RowIterator fetchBlock(AbstractStatement statement,
                                   AbstractGrid columns, ColumnCondition condition, int byte_,
                                   ConnectionConfig cp, String hint) throws SQLException
  {
    checkOpen();
    int indexNumber = this.indexMap.indexOf( condition.columnName);
    Object search;
    // Kinds 1 and 2 take a ready RowCodec operand or open one from the index. Every other kind
    // coerces the operand into a plain search value when there is no index or the index is a
    // BaseStream, and otherwise opens a codec.
    switch( condition.kind)
    {
      case 1:
      case 2:
        if( condition.operand instanceof RowCodec)
          {
            search = condition.operand;
          }
          else
          { search = this.openIndex( indexNumber, condition, cp.flags, hint);
          }
          break;
      default:
        {
          if(indexNumber < 0 || indexMap.get( indexNumber) instanceof BaseStream)
            search = ColumnCondition.coerceOperand( condition, RowSource.convert(
                condition.operator, condition.operand, cp.flags, hint), cp.flags, hint);
            else
            { search = this.openIndex( indexNumber, condition, cp.flags, hint);
            }
      }
    }
    String key = ColumnCondition.toSql( condition, search);
    RowIterator result = null;
    // Only unresolved conditions use the cache, both for this lookup and for the store in the
    // finally block.
    if( !condition.resolved && (result = this.getCached( key, condition.resolved)) != null)
    { 
      return result;
    }
    boolean activate = false;
    try
    {
      // Only this row-number path marks its result active. Index-based results get active set to
      // false in the finally block.
      if( indexNumber == -2 || indexNumber == -1)
      { // key is recno
        activate = true;
        result = bindParam( statement, indexNumber, condition, search,
                key, cp);
      }
      else if( indexNumber >= 0)
      { Object index = indexMap.get( indexNumber);
        if( index instanceof BaseStream)
        {
          byte[][] searchKey;
          // A null key array from encodeParams means nothing can match, so an empty result
          // carrying the cache key is returned without touching the index.
          if( (searchKey = this.encodeParams( indexNumber, 0, condition.operator, search, byte_, hint)) == null) // null is No Match
          {
            result = ResultRows.empty( key);
          }
          else
          {
            result = new ResultRows( key, reader.execute( (BaseStream) index,
                                            condition, searchKey, cp, hint), 80);
          }
        }
        else
        {
          RowCodec key1 = (RowCodec) search;
          // checkIndex gates the codec lookup. When it fails the result is empty rather than an
          // error.
          if( this.checkIndex( indexNumber, key1, byte_, hint))
            result = queryIndex( indexNumber, condition, key1, key, byte_, hint);
          else result = ResultRows.empty( key);
        }

        // With condition.enabled, every hit is reread and kept only if its first slot is not null
        // and RowUtil.matches accepts it. The kept row ids replace the index result in a
        // LazyDataColumn that keeps the original direction.
        if( condition.enabled && result.getSize() > 0)
        {
          IntVector ir = new IntVector( 200);
          SlotBuffer buffer = (SlotBuffer) columns;
          for( result.reset(); result.hasNext(); )
          {
            if( this.fetchRecord( null, result.getBytes(), buffer, 1, cp.lockTimeout))
            {
              if( this.isNull( buffer.getSlot( 0)))
                continue;
              if( RowUtil.matches( condition, byte_, hint))
                ir.add( result.getBytes());
            }
          }
          result = new LazyDataColumn( key, ir, result.direction);
        }
      }
      else
      { throw ErrorFactory.create( "Inner error on query with index expression",
                          393216);
      }
      return result;
    }
    finally
    {
      if( result != null) result.active = activate;
      // The store happens in finally, so it also runs when an exception leaves result unchanged.
      if( !condition.resolved) this.putCache( key, result);
    }
  }

  protected abstract Object evaluateExpression( Object source2, com.valsalia.sql.Column column, int byte_, String hint) throws SQLException;
  
  /**
   * Rereads each row id from fallZone, starting from reset, into the given buffer. It returns the
   * ids of rows that are read and satisfy condition, in iteration order.
   */
  public Object loadRowData( AbstractGrid columns, RowIterator fallZone,
                                RowSource condition, int byte_, ConnectionConfig cp, String hint)
  throws SQLException
  {
    IntVector ir = new IntVector( 200);
    fallZone.reset();
    SlotBuffer buffer = (SlotBuffer) columns;
    for( ; fallZone.hasNext(); )
    {
      if( this.fetchRecord( null, fallZone.getBytes(), buffer, 1, cp.lockTimeout)
          && RowUtil.matches( condition, byte_, hint))
      { ir.add( fallZone.getBytes());
      }
    }
    return ir;
  }

  protected abstract byte[] buildRecord( CachedTable table, com.valsalia.sql.Column[] fields, Object[] values,
                                         ColumnFilter filter,
                                         ConnectionConfig configuration, String hint) throws SQLException;
  public abstract void insertRecord( BlobLocator bs) throws SQLException;
  public abstract void appendRecord( BlobLocator tb, boolean force) throws SQLException;
  protected abstract byte[] buildUpdate( CachedTable table, byte[] recno, Object target, Object[] values,
                                         Object[] expressions, int[] evaluated, boolean recall,
                                         ConnectionConfig configuration, String hint) throws SQLException;

  /** The table's row count, as counted without flushing. */
  public int getRowTotal() throws SQLException
  {
    return computeRowCount( false, 0);
  }
    
  /**
   * After the superclass reset, nothing more happens when no cursor other than old is open.
   * Otherwise one BlockCache becomes a listener and the filter of every other open cursor, visited
   * newest first, and each such cursor is registered with it as pending.
   */
  protected void resetCacheCounters( AbstractStatement old) throws SQLException
  {
    super.resetCacheCounters( old);
    if( openCursors.size() == 0
        || (openCursors.size() == 1 && openCursors.get( 0) == old))
      return;
      { BlockCache about = new BlockCache( this);
        if( openCursors.size() > 0)
        { addListener( about);
          synchronized( openCursors) {
            for( int i = openCursors.size() - 1; i >= 0; i--)
            { FilteredRowSource src = (FilteredRowSource) openCursors.get(
                i);
              if( src == old)
                continue;
              else
              { src.setFilter( about);
                about.addPending( src);
              }
            }
          }
        }
      }
  }
  
  protected void addCursor( FilteredRowSource source)
  {
    synchronized( openCursors) {
      openCursors.add( source);
    }
  }


  protected void removeCursor( FilteredRowSource source)
  { synchronized( openCursors) {
      openCursors.removeFirstOccurrence( source);
    }
  }
  
  private void addListener( BlockCache blockCache)
  { synchronized( listeners) {
      listeners.add( blockCache);
    }
  }
  protected void removeListener( BlockCache cache)
  { synchronized( listeners) {
      listeners.remove( cache);
    }
  }

  /**
   * One BytesValue pairing the old and new record is built and passed to every listener's
   * lockBlock. The size check outside the monitor skips that work when no listener exists.
   */
  protected void fireRecordChanged( byte[] oldRecord, byte[] newRecord)
  { if( listeners.size() > 0)
    { BytesValue change = new BytesValue( oldRecord, newRecord, null);
      synchronized( listeners) {
        for( int i = 0; i < listeners.size(); i++)
          ((BlockCache) listeners.get(i)).lockBlock(
              change);
      }
    }
  }

  protected void fireRecordRemoved( byte[] recno)
  { if( listeners.size() > 0)
    { synchronized( listeners ) {
        for( int i = 0; i < listeners.size(); i++)
          ((BlockCache) listeners.get(i)).markSeen( recno);
      }
    }
  }

  
  protected abstract int getDefaultBufferSize() throws SQLException;
  
  /**
   * A size of zero or less uses the default size. The cache key is three chars: size, column count
   * and key length. With size 1, 5 columns and key length 4 it is the chars with codes 1, 5 and 4.
   * A miss creates a new BinaryColumnVector, passing -1 when the key length is negative.
   */
  public SlotBuffer getRowBuffer( int size) throws SQLException
  {
    if( size <= 0) size = getDefaultBufferSize();
    SlotBuffer buffer;
    // buffers are cached by size, column count and key length
    StringBuffer key = new StringBuffer( 3);
    key.append( (char) size);
    key.append( (char) getColumnCount());
    key.append( (char) getKeyLength());
    String key2 = key.toString();
    synchronized( bufferCache)
    {
      if( (buffer = (SlotBuffer) bufferCache.remove( key2)) == null)
      {
        if( getKeyLength() >= 0)
          buffer = new BinaryColumnVector( size, getColumnCount(), getKeyLength());
        else
          buffer = new BinaryColumnVector( size, getColumnCount(), -1);
      }
    }
    return buffer;
  }
  
  /**
   * The buffer is reset before it is pooled. Its key here is two chars, from its row count and
   * column count.
   */
  protected void releaseBuffer( AbstractGrid buffer)
  {
    if( buffer != null)
    { buffer.reset();
      StringBuffer key = new StringBuffer(3);
      key.append( (char) buffer.rowCount);
      key.append( (char) buffer.columnCount);
      String key2 = key.toString();
      synchronized( bufferCache)
      { if( bufferCache.size() > 50)
          bufferCache.clear();
        bufferCache.put( key2, buffer);
      }
    }
  }
  
  /**
   * Turns a row-number condition into located row ids. The caller's cache key arrives as hint and
   * becomes the result's key. Operator 1036 with a number asks for exactly one row: a number of at
   * least 1 that isRowInRange accepts gives that row, anything else gives an empty result.
   */
  protected RowIterator bindParam( AbstractStatement statement, int indexNumber,
                                   ColumnCondition condition, Object search, String hint,
                                   ConnectionConfig cp) throws SQLException
  {
    if( condition.operator == 1036 && search instanceof Number)
    { int rowNumber = ((Number) search).intValue();
      if(rowNumber >= 1 && isRowInRange( rowNumber, cp))
      { IntVector ir = new IntVector( 1);
        byte[] key = locateRecord( statement, getRootRecord(), ((Number) search).intValue());
        ir.add( key);
        return new LazyDataColumn( hint, ir, condition.defaultWidth);
      }
      else
        return ResultRows.empty( hint);
    }
    RangeList rows = null;
    // A single number is scoped against the range 1 to the current row count, which is counted
    // without flushing.
    if( search instanceof Number)
    { rows = RowidRangeResult.scopeSingle( 1, computeRowCount( false, cp.lockTimeout), condition.operator,
                                      ((Number) search).intValue());
    }
    else if( search instanceof Object[])
    { Object[] vs = (Object[]) search;
      IntList ir = new IntList( vs.length);
      for( int i = 0; i < vs.length; i++)
        if( vs[i] instanceof Number)
        { int j = ((Number) vs[i]).intValue();
          // For 1081, only positive in-range numbers are kept, and at least one is needed. For
          // 1078, exactly two numbers in ascending order are needed. For example {3, 7} gives
          // scopePair(…, 3, 7), while {7, 3} leaves rows null and returns an empty result.
          // Non-number elements are skipped.
          if( condition.operator == 1081)
          { if( j > 0 && isRowInRange( j, cp)) ir.add( j); }
          else ir.add( j);
        }
      if( (condition.operator == 1081 && ir.size() > 0)
        || (condition.operator == 1078 && ir.size() == 2 && ir.get( 0) <= ir.get( 1)))
      {
        if( condition.operator == 1081)
        { rows = RowidRangeResult.scopeOp( 1, computeRowCount( false, cp.lockTimeout), condition.operator,
                      ir.toArray());
        }
        else rows = RowidRangeResult.scopePair( 1, computeRowCount( false, cp.lockTimeout),
                            condition.operator, ir.get( 0), ir.get( 1));
      }
    }
    else if( condition.operator == 1093 || condition.operator == 1091)
    {
      // Operators 1093 and 1091 with a non-numeric, non-array operand cover every row from 1 to
      // the row count.
      rows = new RangeList( 5);
      rows.addRange( 1, computeRowCount(false, cp.lockTimeout));
    }
    if( rows == null) return ResultRows.empty( hint);
    RowIterator result = RowidRangeResult.ofScope( hint, rows);
    IntVector ir = new IntVector( 1);
    // Each index in the scoped range is turned into a row id by locateRecord from the root record,
    // one call per row.
    for( result.reset(); result.hasNext(); )
    {
      byte[] key = locateRecord( statement, getRootRecord(), result.getIndex());
      ir.add( key);
    }
    return new LazyDataColumn( hint, ir, condition.defaultWidth);
  }

}
