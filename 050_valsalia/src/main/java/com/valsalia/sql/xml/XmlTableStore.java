/*
 * Serves one table whose rows live in an XML element of a shared database file, and gives the SQL
 * layer reads, inserts, updates and deletes by 1-based record number. Tables come from a static
 * pool keyed by file, open type and table name. The constructor takes a shared lock on the file,
 * plus a write lock for writable modes, and closeResource gives the shared one back. Each
 * immediate write takes an exclusive byte-range row lock, changes the XML rows, flushes the file
 * and updates the indexes. Under isolation levels 2, 4 and 8 without auto-commit, a change is kept
 * pending on the source instead, then applied through deleteRow(Cursor) or reversed through
 * updateRow(Cursor, boolean). Column types are inferred on demand by trying to parse sampled
 * string values.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.AccessPolicy;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.Lockable;
import com.valsalia.concurrent.ResourcePool;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.DateFormats;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SharedState;
import com.valsalia.global.ValueOps;
import com.valsalia.sql.AbstractResultSet;
import com.valsalia.sql.ArrayWrapper;
import com.valsalia.sql.CacheKey;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ColumnVector;
import com.valsalia.sql.Condition;
import com.valsalia.sql.ConnectionBase;
import com.valsalia.sql.FieldFormat;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.DerivedColumnVector;
import com.valsalia.sql.IndexAccessor;
import com.valsalia.sql.IndexedSelectSource;
import com.valsalia.sql.IntIndexBase;
import com.valsalia.sql.ResultReader;
import com.valsalia.sql.ByteRange;
import com.valsalia.sql.StringConverter;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.UndoableRow;
import com.valsalia.xml.Charsets;
import com.valsalia.xml.KeyIndex;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

public class XmlTableStore extends TableBase
{
  /**
   * One pool for every table of this class, so clearCache affects the tables of all files at once;
   * entries are built by ResultFactory from the arguments openTable passes.
   */
  static private transient ResourcePool tableCache = new ResourcePool(new ResultFactory());

   @Override
   protected ResourcePool getPool(){ return tableCache;}

   protected static final void clearCache()
   {
     tableCache.clear();
   }


   /**
    * Shared database this table lives in. It holds the file locks taken in the constructor and is
    * flushed after every write; closeResource sets it to null.
    */
   SharedXmlDatabase dbFile = null;

   /**
    * XML element holding the table's rows; every read and write goes through Charsets with this
    * element and schema.
    */
   XmlElement    rowData = null;

   /**
    * Column names and their keys: unqualifiedIndex maps a name to its position, each key's index
    * field caches the column's maximum length, and kind and checksum receive the inferred scale
    * and type.
    */
   KeyIndex      schema  = null;
   /**
    * Number of rows sampled when inferring a column type, taken from TableInfo.size; 0 means all
    * rows and a negative value turns inference off.
    */
   int           scanLimit;
   /**
    * Number, date, time and timestamp formats plus the locale, used when probing values during
    * type inference.
    */
   FieldFormat options;

 //=============================================================================
  protected XmlTableStore(String  tableName

                 , SharedXmlDatabase base
                 , XmlElement    rowData
                 , String filePath
                 , TableInfo     tableInfo

                 , FieldFormat byteConverter

                 , int         accessMode
                 ,int          bufferSize
                 ,int          timeout
                 ,int          maxRow
                 ,int          lineBreak
                 ) throws SQLException
   {
     super(tableName, filePath, accessMode, bufferSize, timeout, maxRow, lineBreak);

     scanLimit = tableInfo.size;

     this.options = byteConverter;
     // Paired with unlock(6, 0) in closeResource.
     base.lock(6);
     this.dbFile = base;
     // A writable table also takes lock 3 on the file; setAccessMode takes the same lock when it
     // upgrades later.
     if (AccessPolicy.isWritable(accessMode))
     {
       dbFile.lock(3);
     }

     this.rowData = rowData;

     // Built before any column lookup, since columnIndex and getColumnCount read schema directly.
     schema = Charsets.buildSchema(base.database, rowData, tableInfo.name, scanLimit, tableInfo.readable);
     rowsCached = false;

   }
   //============================================================================
 protected synchronized void applyOptions(ExecutionContext reqOpt) throws SQLException
   {
     // Stores the location string that type inference later passes to the value parsers.
     this.defaultLocation = reqOpt.location;
   }
   //============================================================================
  protected synchronized void ensureRowIdIndex(boolean bModify, ExecutionContext defaultOpts) throws SQLException
  {
    // Read-only use needs no row-id slots, so nothing is set up.
    if (!bModify) return;

    if (fieldSlots == null)
    {
      fieldSlots = new SharedState(25);
      indexResolver = new IndexResolver(200);
    }

    if (bModify&& indexes == null)
    {
      checkOpen();

      // Registers the two pseudo-columns with negative slots, which resolveColumnSlot maps to 2.
      // indexes becomes an empty array, so this block runs only while indexes is still null.
      synchronized (fieldSlots)
      {
        fieldSlots.clear();
        fieldSlots.put("RECNO()", -2);
        fieldSlots.put("_rowid_", -1);
        indexes = new ObjectList(5).toArray();
      }
    }

  }
  //============================================================================
  @Override
  protected int lookupColumnIndex(AbstractResultSet defaultRS, String field) throws SQLException
  {
    // The result set is not consulted; the lookup is by name alone.
    return columnIndex(field);
  }
  //=============================================================================
   @Override
   protected ColumnDescriptor openResultSet(AbstractResultSet reqRS, int columnIndex, String sClause) throws SQLException
   {
     // reqRS serves as both the reader and the table name, and columnIndex as both the result
     // column and the table column.
     return newResultSet(reqRS, columnIndex, reqRS, columnIndex, sClause);
   }

  //============================================================================
   @Override
   protected com.valsalia.sql.common.ColumnMetadata getColumnMeta(int columnIndex) throws SQLException
   {
      XmlColumn column = null;
      // A negative index, such as the Integer.MIN_VALUE that columnIndex gives for an unknown
      // name, yields null rather than an exception.
      if (columnIndex >= 0)
      {
        column = createColumnMeta( columnIndex, scanLimit );
      }
     return column;
   }
   //============================================================================
  @Override
  protected int columnIndex(String field)
  {
    // Known names map to Numbers; anything else, including an unknown name, gives
    // Integer.MIN_VALUE, which callers test with < 0.
    Object value = schema.unqualifiedIndex.get(field);
    if (value instanceof Number) return ((Number)value).intValue();
    else return Integer.MIN_VALUE;
  }
  //============================================================================
   @Override
   protected ColumnDescriptor newResultSet(ResultReader reqRS, int columnIndex,
                     com.valsalia.sql.common.TableName dbTable, int tableIndex, String sClause) throws SQLException
   {
     checkOpen();
     // Metadata comes from createColumnMeta with scanLimit as the sample size, so the column's
     // type is inferred on first use.
     XmlColumn cmi = createColumnMeta(tableIndex, scanLimit);
     return new XmlValue(this, reqRS, columnIndex, dbTable, cmi, sClause);
    }
 //============================================================================
  @Override
  public int getColumnCount()
  {
    return schema.keys.length;
  }

   //==========================================================================
    @Override
    public void   closeResource() throws SQLException
   {
     try
     {
       // The base class closes first; if it throws, the outer finally still clears rowData.
       super.closeResource();
       if (rowData != null)
       {
       }
       synchronized (this)
       {
         try
         {
           // Returns the shared lock taken in the constructor. dbFile is cleared even if the
           // release throws, so a second close skips the release.
           if (dbFile != null) dbFile.releaseAccess(6, 0);
         }
         finally
         {
           dbFile = null;
         }

       }

     }
     finally
     {
       rowData = null;
     }
   }
   //============================================================================
   @Override
   protected Lockable acquireLock(Object key, int recno, boolean bShared, int timeout) throws SQLException
   {
     // Each row maps to a one-byte range at rowLockId(recno), so different rows never overlap;
     // example: row 3 locks the single byte at 2^56 + 3, shared or exclusive per bShared.
     return new ByteRange(key, rowLockId(recno), 1L, bShared);
   }
   //============================================================================
  protected long rowLockId(int recno) throws SQLException
  {
    // row lock ids start at 2^56
    return 72057594037927936L + recno;
  }
 //============================================================================
  @Override
  public DatabaseFile getLockManager() { return this.dbFile.source;}

  //============================================================================
  @Override
  protected byte[] [] encodeKeys(int country, Object value, String tie) throws SQLException
  {
    // country selects the table's index; the entry must be an IndexAccessor, which builds the
    // byte-key range for value and tie.
    return( (IndexAccessor)indexes[country]).keyRange(value, tie);
  }
  //============================================================================
  @Override
  protected ColumnVector scanIndex(int country, Condition condition, Object[] assignments, String location, ExecutionContext contex, String timeZone) throws SQLException
  {
    IntList        matches  = new IntList(5);
    int            keyLength = 91;

    IndexAccessor snap = (IndexAccessor) indexes[country];

    // Without an index maintainer, matches stays empty and the result is an empty vector;
    // otherwise the maintainer fills it from the chosen index under condition and assignments.
    if (indexMaintainer != null) indexMaintainer.executeHandler(snap, matches, condition, assignments, contex, timeZone, false);

    return new DerivedColumnVector(location, matches, keyLength);
  }

  //============================================================================
  @Override
  public int getRowCount(boolean bFetch, int timeout) throws SQLException
  {
    // Rows are counted from the XML data on each call; bFetch and timeout are not used.
    return rowCount();
  }
  //============================================================================
  @Override
  protected Object evalColumn(Object[] xProcessed, com.valsalia.sql.common.ColumnMetadata column, int timeout, String location)
                  throws SQLException
  {
    // column must be an XmlValue from newResultSet, whose XmlColumn gives the position in the row
    // array.
    XmlColumn cmi = ((XmlValue)column).column;

    Object value = null;
    // A missing row, or one shorter than the column position, gives null.
    if (xProcessed != null && xProcessed.length > cmi.index)
    {
      value = xProcessed[cmi.index];
    }
    switch (column.getType())
    {
      case Types.DATE :
      case Types.TIME :
      case Types.TIMESTAMP :
        // Date and time columns may hold their text, which is converted with the column's settings
        // and location; other types and non-string values pass through unchanged.
        if (value instanceof String)
          return StringConverter.toDateTime( (String) value, cmi, location);
        break;
      default : break;
    }
    return value;
  }
 //============================================================================
  @Override
  protected int readRows(ConnectionBase trans, int startRecno, int requestSize, IntIndexBase buffer, int timeout)
                    throws SQLException
  {
    checkOpen();
    if (trans != null)
    {
      // Under levels 2, 4 and 8, each requested row is checked for a foreign lock unless the
      // buffer is already locked; the first row for which waitForLock returns true fails the whole
      // read.
      switch (trans.isolation)
      {
        case 2:
        case 4:
        case 8:
          if (buffer.locked) break;
          for (int offset = 0; offset < requestSize; offset++)
          {
            if (waitForLock(trans, startRecno + offset, timeout))
              throw SQLState.SQLException(
                "Failed to read Record of " + (startRecno + offset) + " in " + getTableName() +
                " since it has been locked by another process", 270338);
          }
          break;
        default : break;
      }

    }
    try
    {
      // startRecno is 1-based; 0, negatives and numbers past the end return 0 rows.
      if (startRecno <= 0 || startRecno > rowCount())
        return 0;
      int count = 0;
      int jRecord = startRecno;

      // Copies rows into buffer.rows from slot 0, stopping at the last row or when the request is
      // filled. Example: with 10 rows, startRecno 9 and requestSize 5, rows 9 and 10 go to slots 0
      // and 1, and 2 is returned.
      while (jRecord <= rowCount() && requestSize > 0)
      {
        buffer.rows[count] = getRow(jRecord - 1);
        requestSize--;
        jRecord++;
        count++;
      }
      return count;
    }
    catch (SQLException earlier)
    {
      // Any read failure is rewrapped with the starting record and chained to its cause.
      SQLException later = SQLState.SQLException("Failed to go Rowid " + startRecno + " of table " + getTableName() + ":" +
                                                 earlier.getMessage(), 393216);
      later.setNextException(earlier);
      throw later;
    }
  }

  //============================================================================
  @Override
  protected synchronized boolean lockRecord( ArrayWrapper ds, int recno, boolean bDelete, ExecutionContext aCtx, String location ) throws SQLException
  {
    // Only deletion is handled; with bDelete false nothing happens and false is returned.
    if( !bDelete ) return false;

    checkOpen();

    ConnectionBase atTrans = ds.getTableRef();
    boolean shouldWrite;
    // isolation levels 2, 4 and 8 defer the change to the transaction unless it commits at once
    switch( atTrans.isolation )
    {
      case 2:
      case 4:
      case 8:
        // In auto-commit, levels 2, 4 and 8 fall through into default and write the
        // change now.
        if (!atTrans.autoCommit)
        {
          shouldWrite = false;
          break;
        }
      default:
        shouldWrite = true;
        checkSource(ds);
        break;
    }

    Lockable rowLock = null;
    // Immediate deletes lock the row exclusively first; deferred ones take no lock here and leave
    // the file untouched.
    if ( shouldWrite )
    {
      if( recno < 1 )
        throw SQLState.SQLException("Failed to delete because of an invalid record number: " + recno + "!", 393216);
      rowLock = lockRowid(atTrans, recno, false, aCtx.timeout);
    }
    try
    {
      // Deferred reads merge this source's pending changes, so the row is the one the transaction
      // sees; immediate reads take the file as it is. A null row means there is nothing to delete.
      Object[] xProcessed = fetchRowValues(ds, recno, shouldWrite, location);

      if (xProcessed == null)
        return false;

      if (shouldWrite)
      {
        // The row is disabled and the file flushed, then the indexes get the same insertObjects
        // call used wherever a row is disabled.
        Charsets.setRowEnabled(rowData, recno-1, false);
        dbFile.flush();
        if (indexMaintainer != null) indexMaintainer.insertObjects(recno, xProcessed, aCtx.flags, location);

      }

      // Without auto-commit, level 1 records a change only, levels 2, 4 and 8 also keep it pending
      // on the source, and any other level records nothing.
      if ( !atTrans.autoCommit )
      {
        switch( atTrans.isolation)
        {
          case 1:
          {
            break;
          }
          case 2:
          case 4:
          case 8:
          {
            ((IndexedSelectSource)ds).addPending( 75, new CacheKey(recno, xProcessed, null));
            break;
          }
          default:
          {
            return true;
          }
        }

        atTrans.addChange( new Cursor(ds, 75, recno, xProcessed, null, aCtx.flags, aCtx.timeout, location));
      }

      return true;
    }
    catch (SQLException cause)
    {
      SQLException failure = SQLState.SQLException("Failed to " + (bDelete?"delete":"recall") + " Record " + recno + " of table " + getTableName() + ":" + cause.getMessage(), 393216);
      failure.setNextException(cause);
      throw failure;
    }
    finally
    {
      // Runs on every path, also when no lock was taken and rowLock is null.
      unlockRow( recno, rowLock );
    }
  }

  //============================================================================
  @Override
  protected synchronized int fetchIndexed(ArrayWrapper source, int[] columns, Object[] values, Object[] extra, ExecutionContext alpha, String location)
                 throws SQLException
  {
    checkOpen();
    int timeout = alpha.timeout;

    ConnectionBase atTrans = source.getTableRef();
    int recno;
    // Deferred inserts use the record number the source has pending for them; all others start
    // from 0.
    switch( atTrans.isolation)
    {
      case 2:
      case 4:
      case 8:
        if (!atTrans.autoCommit)
        {
          recno = ( (IndexedSelectSource) source).pendingRecno();
          break;
        }
      default:
        checkSource(source);
        recno = 0;
        break;
    }
    try
    {
      // The row is as wide as the table and columns not named stay null. Example: 3 columns,
      // columns {2} and values {"x"} give {null, null, "x"}.
      Object[] row = new Object[getColumnCount( )];

      for (int jbi = 0; jbi < columns.length; jbi++)
      {
        row[columns[jbi]] = values[jbi];
      }

      // A zero recno appends the row, flushes, and lets the indexes add it under the new number.
      if (recno == 0)
      {
        recno = insertRow(row, location);
        dbFile.flush();
        if (indexMaintainer != null) indexMaintainer.updateRows(recno, row, alpha.flags, location);
      }

      // Recorded as in lockRecord, with action 71 and the full new row; the number returned is the
      // appended one or the pending one.
      if ( !atTrans.autoCommit )
      {
        switch( atTrans.isolation)
        {
          case 1:
          {
            break;
          }
          case 2:
          case 4:
          case 8:
          {
            ((IndexedSelectSource)source).addPending( 71, new CacheKey(recno, null ,row));
            break;
          }
          default:
          {
            return recno;
          }
        }

        atTrans.addChange( new Cursor(source, 71, recno, null ,row, alpha.flags, alpha.timeout, location));
      }

      return recno;
    }
    catch (SQLException precursor)
    {
      SQLException successor = SQLState.SQLException("Failed to insert a new record into table  " + getTableName() + ":" +
                                                     precursor.getMessage(), 393216);
      successor.setNextException(precursor);
      throw successor;
    }
  }
  //============================================================================
  @Override
  public boolean insertRow(Cursor pj) throws SQLException
  {
    ConnectionBase atTrans = pj.owner.getTableRef();
    // Only levels 2, 4 and 8 do work here; every path returns true.
    switch( atTrans.isolation)
    {
      case 2:
      case 4:
      case 8:
      {
        checkOpen();
        int jbn = pj.parameterIndex;
        // Action 71 returns before any lock is taken. For other actions the row is locked
        // exclusively, and when a lock is granted the transaction is told to hold the change.
        if (pj.flags == 71) return true;
        if (lockRowid(pj.owner.getTableRef(), pj.parameterIndex, false, pj.length) != null)
        {
          atTrans.holdChange(pj);
        }
        return true;
      }
      default:
      {
        return true;
      }
    }
  }
 //============================================================================
  @Override
  public synchronized void deleteRow(Cursor pj) throws SQLException
  {

    // Applies a change recorded under levels 2, 4 and 8 to the file; for any other level it does
    // nothing.
    ConnectionBase trans = pj.owner.getTableRef();
    switch( trans.isolation )
    {
      case 2:
      case 4:
      case 8:
      {
        checkOpen();
        checkSource( pj.owner );
        int recno = pj.parameterIndex;
        // The row stays locked exclusively for the whole step.
        Lockable rowLock = lockRowid(pj.owner.getTableRef(), pj.parameterIndex, false, pj.length);
        try
        {
          // For a positive record number, the row on file must still equal pj.rowValues; any
          // difference means another writer changed it, and the change is refused.
          if( recno > 0 && !ValueOps.sameValues(fetchRowValues(pj.owner, pj.parameterIndex, true, pj.label), pj.rowValues) )
            throw SQLState.SQLException("Failed to commit Record " + pj.parameterIndex + " of table " + getTableName() + " for that row has been modified by other transaction or process.", 262144);

          int affected = 0;
          // Actions 71 and -75 append pj.keyValues as a new row, 74 overwrites the row with
          // pj.keyValues, and 75 disables it; each one flushes the file at once.
          switch( pj.flags )
          {
            case -75:
            case 71:
            {
              affected = insertRow(pj.keyValues, pj.label);
              // pj.parameterIndex is replaced with the number of the appended row. For action 71 the catch
              // restores it to the number captured before.
              pj.parameterIndex = affected;
              dbFile.flush();
              break;
            }
            case 74:
            {
              affected = pj.parameterIndex;

              updateRow(affected, pj.keyValues, pj.label);
              dbFile.flush();
              break;
            }
            case 75:
            {
              affected = pj.parameterIndex;
              Charsets.setRowEnabled(rowData, affected-1, false);
              dbFile.flush();
              break;
            }
            default:
              break;
          }

          // The indexes are then brought in line with the same maintainer calls the immediate
          // paths use for each kind of change.
          if (indexMaintainer != null)
          {
            switch (pj.flags)
            {
              case -75:
              case 71:
                indexMaintainer.updateRows(affected, pj.keyValues, pj.index, pj.label); break;
              case 74:
                indexMaintainer.updateObjects(affected, pj.rowValues, pj.keyValues, pj.index, pj.label); break;
              case 75:
                indexMaintainer.insertObjects(affected, pj.rowValues, pj.index, pj.label); break;
              default:
                break;
            }
          }
        }
        catch (SQLException cause)
        {
          if( pj.flags == 71 ) pj.parameterIndex = recno;
          SQLException successor = SQLState.SQLException("Failed to commit Record " + pj.parameterIndex + " of table " + getTableName() +
                 ":" + cause.getMessage(), 262144);
          successor.setNextException(cause);
          throw successor;
        }
        finally
        {
          // An applied insert keeps its row lock with the transaction through keepLock instead of
          // releasing it; every other outcome unlocks the row.
          if( pj.flags == 71 && pj.parameterIndex >= 0 )
          {
            ((UndoableRow)trans).keepLock(recno, pj);
          }
          else
            unlockRow( recno, rowLock );
        }


        return;
      }
      default :
      {
        return;
      }
    }
  }
  //============================================================================
   @Override
   public synchronized void updateRow( Cursor pj, boolean bDelete ) throws SQLException
   {
    // Under levels 2, 4 and 8, a call with bDelete false only drops the pending entry for pj and
    // touches no file data; every other call reverses the change on file.
    switch( pj.owner.getTableRef().isolation )
    {
      case 2:
      case 4:
      case 8:
      {
        if( bDelete ) break;
        ((IndexedSelectSource)pj.owner).removePending( pj );
        return;
      }
      default:
      {
        break;
      }
    }


    checkOpen();
    checkSource( pj.owner );

    Lockable rowLock = lockRowid(pj.owner.getTableRef(), pj.parameterIndex, false, pj.length);
    try
    {
      // The row on file must still equal pj.keyValues, the values deleteRow(Cursor) writes when it
      // applies the change; any difference means another writer changed it.
      if( !ValueOps.sameValues(fetchRowValues(pj.owner, pj.parameterIndex, true, pj.label), pj.keyValues) )
        throw SQLState.SQLException("Failed to rollback Record " + pj.parameterIndex + " of table " + getTableName() +" for that row has been modified by other transaction or process." , 262144);


      int jbn = pj.parameterIndex;
      // Each action is reversed: an appended row (71, -75) is disabled, and an updated or disabled
      // row (74, 75) is rewritten with pj.rowValues.
      switch (pj.flags)
      {
        case -75:
        case 71:
          Charsets.setRowEnabled(rowData, jbn-1, false);
          dbFile.flush();
          break;
        case 74:
        case 75:
          updateRow( jbn, pj.rowValues, pj.label);
          dbFile.flush();
          break;
        default:
          break;
      }

      // The index calls mirror deleteRow's: insertObjects for a disabled row, updateRows for a
      // restored one, and updateObjects with old and new swapped.
      if (indexMaintainer != null)
      {
        switch (pj.flags)
        {
          case -75:
          case 71:
          {
            indexMaintainer.insertObjects(jbn, pj.keyValues, pj.index, pj.label);
            break;
          }
          case 74:
          {
            indexMaintainer.updateObjects(jbn, pj.keyValues, pj.rowValues, pj.index, pj.label);
            break;
          }
          case 75:
          {
            indexMaintainer.updateRows(jbn, pj.keyValues, pj.index, pj.label);

            break;
          }
          default:
            break;
        }
      }
     }
    catch (SQLException cause)
    {
      SQLException failure = SQLState.SQLException( "Failed to rollback Record " + pj.parameterIndex + " of table " + getTableName() + ":" + cause.getMessage(), 262144);
      failure.setNextException(cause);
      throw failure;
    }
    finally
    {
      unlockRow( pj.parameterIndex, rowLock );
    }
  }
  //============================================================================
  @Override
  protected synchronized int fetchRecords(ArrayWrapper source, int recno, IntIndexBase resData, int[] columns,
                                          Object[] values, Object[] expressions, int[] evalColumns, boolean bPeek, ExecutionContext cx, String location) throws SQLException
  {
    if( bPeek )
    {
      if( !lockRecord(source, recno, false, cx, location) || values.length == 0)
        return 0;
    }

    checkOpen();

    ConnectionBase atTrans = source.getTableRef();
    boolean shouldWrite;
    // Chooses between writing now and deferring, exactly as lockRecord does.
    switch( atTrans.isolation)
    {
      case 2:
      case 4:
      case 8:
        if (!atTrans.autoCommit)
        {
          shouldWrite = false;
          break;
        }
      default:
        shouldWrite = true;
        checkSource(source);
        break;
    }

    Lockable rowLock = null;
    if ( shouldWrite )
    {
      if( recno < 1 )
        throw SQLState.SQLException("Failed to update because of an invalid record number: " + recno + "!", 393216);
      rowLock = lockRowid(atTrans, recno, false, cx.timeout);
    }
    try
    {
      // The old row is read before any change, and a copy of it is placed in resData at its
      // cursor.
      Object[] old = fetchRowValues(source, recno, shouldWrite, location);

      resData.rows[resData.cursor] = BinarySearch.copy( old);
      resData.initRows(resData.cursor, 1);

      // Computed columns get their values from their expressions before the new row is built.
      if (evalColumns != null)
      {
        for (int jbi_czm = 0; jbi_czm < evalColumns.length; jbi_czm++)
        {
          values[evalColumns[jbi_czm]] = ExpressionUtil.resolveValue(
            expressions[evalColumns[jbi_czm]]
                                ,cx.flags, location);
        }
      }

      // The new row starts as the old row cut to the current column count and then takes the given
      // values. Example: an old row of 5 values in a 4-column table copies 4; an old row of 3
      // leaves the last column null.
      Object[] updated = new Object[getColumnCount(  )];

      if( old != null )
      {
        int arraySize = old.length > getColumnCount( ) ? getColumnCount( ) : old.length;
        System.arraycopy(old, 0, updated, 0, arraySize);
      }

      for (int jbi_czm = 0; jbi_czm < columns.length; jbi_czm++)
      {
        updated[columns[jbi_czm]] = values[jbi_czm];
      }

      // An update that changes nothing returns at once, with no write, no index change and no
      // recorded change.
      if( ValueOps.sameValues(old, updated) )
        return recno;

      if (shouldWrite)
      {
        // Only the named columns are normalized and written; the other columns keep their content
        // on file.
        for (int jbi_czm = 0; jbi_czm < columns.length; jbi_czm++)
        {
          values[jbi_czm] = ValueOps.normalize(values[jbi_czm], location);
        }
        Charsets.updateColumns(rowData, recno-1, schema, columns, values);
        dbFile.flush();
        if (indexMaintainer != null)
        {
          // Every index of the table drops the old row's keys and takes the new row's.
          indexMaintainer.updateObjects(recno, old, updated, cx.flags, location);
        }
      }

      // Recorded as in lockRecord, with action 74 and both the old and the new row.
      if ( !atTrans.autoCommit )
      {
        switch( atTrans.isolation)
        {
          case 1:
          {
            break;
          }
          case 2:
          case 4:
          case 8:
          {
            ((IndexedSelectSource)source).addPending( 74,
                                 new CacheKey(recno, old, updated));
            break;
          }
          default:
          {
            return recno;
          }
        }

        atTrans.addChange( new Cursor(source, 74, recno, old, updated, cx.flags, cx.timeout, location));
      }

      return recno;
    }
    finally
    {
      unlockRow( recno, rowLock );
    }
  }
  //============================================================================
  @Override
  protected boolean isRowLocked(int jbi) throws SQLException
  {
    // Adds an open check in front of the base class answer.
    checkOpen();
    if (super.isRowLocked(jbi)) return true;
    return false;
  }
 //============================================================================
  @Override
  protected int resolveColumnSlot(int rowOffset, String clause, Object[] ctx) throws SQLException
  {
    checkOpen();

    // Returns 0 while no slots exist, which is the case until ensureRowIdIndex has run for a
    // modifying use.
    if (fieldSlots == null)
      return 0;

    int slotVal = fieldSlots.lookup(clause);
    // An unknown clause gets one loadIndex attempt when ctx is given, and is then looked up again.
    if( slotVal < 0 && ctx != null )
    {
      loadIndex(clause, ctx);
      slotVal = fieldSlots.lookup(clause);
    }

    // Result: 2 for the pseudo-columns at -2 and -1, 0 for any other negative slot, and 1 for any
    // slot of 0 or more. Example: "_rowid_" resolves to -1 and gives 2.
    if( slotVal < 0 )
    {
      if( slotVal == -2 || slotVal == -1 )
         slotVal = 2;
      else
         slotVal = 0;
    }
    else
    {
      slotVal = 1;
    }
    return slotVal;
  }
  //============================================================================
  /** A table's lock is its database file's, which all its tables share. */
  @Override
  public boolean lock(int lockType) throws SQLException
  {
    checkOpen();
    return dbFile.lock(lockType);
  }

  //============================================================================
  @Override
  public boolean setAccessMode(int mode) throws SQLException
  {
    try
    {
      // Only a real change does anything. A writable mode takes write lock 3 on the shared file
      // first, and if that fails the mode stays as it was; going to a read-only mode releases
      // nothing here.
      if (this.accessMode != mode)
      {
        checkOpen();
        if (AccessPolicy.isWritable(mode))
        {
          dbFile.lock( 3);
        }
        this.accessMode = mode;
      }
  }
  catch ( SQLException e )
  {
    SQLException clause = SQLState.SQLException("Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"", 393216);
    clause.setNextException(e);

    throw clause;
  }

  return true;
  }

  /** A table's key in the pool: its file's key, the open type as a char, and its name, as SharedXmlDatabase.acquire keys a file. */
  private static String joinKey(DatabaseFile base, int type, String dbTable)
  {
    return base.getKey() + (char) type + dbTable;
  }

  //============================================================================
  static protected final XmlTableStore openTable( int type
                                     , DatabaseFile base
                                     , String dbTable
                                     , TableInfo properties
                                     , XmlDatabase database
                                     , int timeout
                                     , ExecutionContext cacx
                                     ) throws SQLException
  {
    String cacheKey = joinKey(base, type, dbTable);

    // The pool is asked for the table under this key, with base, dbTable, properties and database
    // as the arguments for building it.
    Object table = tableCache.obtain(cacheKey, type, new Object[]{ base, dbTable, properties, database}, timeout, cacx);
    // A null result is reported as the wait running out.
    if( table == null )
      throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + cacx.timeout
                                  + " msecs to open a table of " + base.getName() + ".", 721152);

    return (XmlTableStore)table;
  }
 //============================================================================
  private Object[] fetchRowValues(ArrayWrapper source, int recno, boolean bUnlock, String location) throws SQLException
  {
    Object[] old = null;

    // recno is 1-based; 0 or less means no row on file, so the result is null unless pending
    // changes supply one.
    if( recno > 0 ) { old = getRow(recno-1);}

    // With bUnlock false, the source's pending changes for recno are laid over the file row, which
    // needs the source to be an IndexedSelectSource.
    if( !bUnlock)
    {
      old = ((IndexedSelectSource)source).mergePending( recno, old );
    }
    return old;
  }

  //============================================================================
 protected int alterTable( IntHashMap pj, XmlDatabase database ) throws SQLException
 {
   checkOpen();
   // The file is flushed before any structural change.
   dbFile.flush();

   try
   {
     // Entry 120 holds rename pairs, each {old name, new name}. Every old name is resolved before
     // anything is renamed, so one unknown name leaves the table as it was.
     ObjectList schema_new  = (ObjectList)pj.get( 120 );
     if( schema_new != null )
     {
       String[] fieldNames = new String[schema_new.size()];
       int[] schema_indices = new int[fieldNames.length];
       for( int i = 0; i < schema_new.size(); i++ )
       {
         String[] names = (String[])schema_new.get(i);
         int columnIndex = columnIndex(names[0]);
         if( columnIndex < 0 )
           throw SQLState.SQLException("Invalid column: " +names[0] , 213249);
         schema_indices[i] = columnIndex;
         fieldNames[i] = names[1];
       }

       Charsets.renameColumns(rowData, schema, schema_indices, fieldNames);
       schema.replaceKeys( schema_indices, fieldNames);

     }

   }

   catch( SQLException e )
   {
     // Only rename errors are wrapped; errors from the adds, modifies and drops below propagate as
     // thrown.
     SQLException clause = SQLState.SQLException("Failed to alter table " + getTableName() + ":" + e.getMessage(), 393216);
     clause.setNextException(e);
     throw clause;
   }

   // Entries 118, 122 and 76 hold the columns to add, the columns to modify and the names to drop;
   // renames above have already taken effect for these lookups.
   ObjectList addList = (ObjectList)pj.get( 118 );
   ObjectList modifyList = (ObjectList)pj.get( 122 );
   ObjectList dropList = (ObjectList)pj.get( 76 );

   if( addList != null || modifyList != null || dropList != null )
   {
     // infos holds a pair {new ColumnInfo, existing metadata} per column: existing columns start
     // as {null, meta} in table order, and added ones as {info, null} after them. fieldSets maps
     // each added name to its position in infos.
     ObjectList infos = new ObjectList();
     SharedState fieldSets = new SharedState(5, true);
     for( int m = 0; m < getColumnCount(); m++ )
     {
        infos.add( (Object) new Object[]{ null, getColumnMeta(m) } );
     }

     if (addList != null)
     {
       for (int m = 0; m < addList.size(); m++)
       {
         ColumnInfo index = (ColumnInfo) addList.get(m);
         int y = columnIndex(index.getName());
         // Adding a name already in the table fails; adding the same new name twice keeps one
         // entry with the later info.
         if (y >= 0)
         {
           throw SQLState.SQLException("Refuse to add an existed column " +
                                                index.getName(), 213249);
         }
         else
         {
           y = fieldSets.lookup(index.getName());
           if (y < 0)
           {
             fieldSets.put(index.getName(), infos.size());
             infos.add((Object) new Object[]{index, null});
           }
           else
           {
             ( (Object[]) infos.get(y))[0] = index;
           }
         }
       }

     }

     if (modifyList != null)
     {
       for (int m = 0; m < modifyList.size(); m++)
       {
         ColumnInfo item = (ColumnInfo) modifyList.get(m);
         int y = columnIndex(item.getName());
         Object[] metas = null;
         if (y >= 0)
         {
            metas = (Object[])infos.get(y);
         }
         else
         {
           y = fieldSets.lookup(item.getName());
           if (y < 0)
           {
             throw SQLState.SQLException("Refuse to modify an inexistent column " +
                                                  item.getName(), 213249);
           }
           else
           {
             metas = (Object[]) infos.get(y);
           }
         }

         // A modify may target an existing column or one added in the same call; either way its
         // info slot is replaced.
         metas[0] = item;
       }
     }

     boolean[] dropIndices = new boolean[schema.keys.length];
     if (dropList != null)
     {
       for (int m = 0; m < dropList.size(); m++)
       {
         String dbi = (String) dropList.get(m);
         int y = columnIndex(dbi);
         Object[] infoMetas = null;
         if (y >= 0)
         {
           infoMetas = (Object[])infos.get(y);
           // Dropping clears both slots, and an existing column is also marked for removal from
           // the row data and schema. Example: dropping a column added in this same call simply
           // cancels the add.
           dropIndices[y] = true;
         }
         else
         {
           y = fieldSets.lookup(dbi);
           if (y < 0)
           {
             throw SQLState.SQLException("Refuse to drop an inexistent column " +
                                                  dbi, 213249);
           }
           else
           {
             infoMetas = (Object[])infos.get(y);
           }
         }
         infoMetas[1] = null;
         infoMetas[0] = null;
       }
     }

     // drop entries that are empty on both sides
     for (int m = infos.size() - 1; m >= 0; m--)
     {
       // Walking backward keeps the positions not yet visited valid as entries are removed.
       if (((Object[]) infos.get(m))[0] == null &&
           ( (Object[]) infos.get(m))[1] == null)
         infos.remove(m);
     }

     // Marked columns are dropped from the row data from the highest position down, then from the
     // schema in one step.
     for (int m = dropIndices.length - 1; m >= 0; m--)
     {
       if (dropIndices[m])
       {
         Charsets.dropColumn(rowData, schema, m);
       }
     }

     schema.removeKeys(dropIndices);

     if( infos.size() == 0 )
     {
        // -1 reports that no column remains and none was added.
        return -1;
     }


     // append the newly added columns
     for( int m = 0; m < infos.size(); m++ )
     {
       Object[] y = (Object[])infos.get(m);
       // Entries with no existing metadata are the added columns; each becomes a new key at the
       // end of the schema.
       if (y[1] == null)
       {
         ColumnInfo index = (ColumnInfo) y[0];
         schema.appendKey(index.getName()
         );
       }
     }

   }
   // 1 also covers a call with nothing to add, modify or drop.
   return 1;
 }

 private int rowCount(  )
 {
   return Charsets.countRows(rowData);
 }

 private Object[] getRow(int recno) throws SQLException
 {
   // recno here is 0-based, and the message reports it 1-based. Example: with 4 rows, recno 4
   // fails as "row 5".
   if (recno < rowCount(  ))
   {
      return Charsets.readRow(rowData, schema, recno);
   }
   throw SQLState.SQLException("There're only row " + rowCount(  ) + " but you wish to get row " + (recno + 1) + ".", 139264);
 }

 private void updateRow( int recno, Object[] values, String tie )
     throws SQLException
 {
   // A null array writes nothing. Values are normalized in place, so the caller's array, such as a
   // cursor's stored values, changes too.
   if( values != null )
   {
     for (int pi = 0; pi < values.length; pi++)
     {
       values[pi] = ValueOps.normalize(values[pi], tie);
     }
     Charsets.writeRow(rowData, recno-1, schema, values);
   }
 }

 private int insertRow(Object[] values, String tie) throws SQLException
 {
   // Normalizes the caller's array in place and returns the number appendRow gives, which callers
   // use as the new record number.
   for( int pi = 0; pi < values.length; pi++)
   {
     values[pi] = ValueOps.normalize(values[pi],tie);
   }
   return Charsets.appendRow(rowData, schema, values);
 }

 //============================================================================
 protected int buildIndex() throws SQLException
 {
   // A template element named after the schema gets one child per key, with its position and the
   // schema's case rule, and is attached to the row data; the result of the attach is returned.
   XmlElement template = new XmlElement(schema.name);
   for( int i = 0; i < schema.keys.length; i++ )
   {
     Charsets.addElement(template, schema.keys[i], null, i, schema.ignoreCase, 0);
   }
   return Charsets.attachTemplate(rowData, template);
 }

 //============================================================================
 public synchronized int getColumnMaxLength(int pi)
 {
   // A negative cached length means not yet measured: every row's string value is scanned and the
   // longest length is stored on the key. Example: values "ab", null and "abcd" store 4. With no
   // string values the negative value stays, and the next call scans again.
   if( schema.keys[ pi ].index < 0 )
   {
     for( int i = 0; i < rowCount(  ); i++ )
     {
       Object value = Charsets.readValue(rowData, schema, pi, i);
       if( value instanceof String )
       {
         int length = ((String)value).length();
         if( length > schema.keys[ pi ].index )
         {
           schema.keys[ pi ].index = length;
         }
       }
     }
   }
   return schema.keys[ pi ].index;
 }

 /**
  * Every probe starts with these seven types; parseValue removes those a value fails to parse as,
  * and pickColumnType prefers them in this order.
  */
 private static final int[] candidateTypes =
   { Types.INTEGER, Types.BIGINT, Types.DOUBLE
   , Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BIT};

 protected XmlColumn createColumnMeta(int pi, int timeout) throws SQLException
 {
    QualifiedName   index = schema.keys[ pi ];

    boolean hasString = false;
    // Inference runs only while the key's checksum holds this value and the sample size is not
    // negative. applyColumnType replaces the checksum with the chosen type, so a decided column is
    // not scanned again.
    if( index.checksum == -80298029  && timeout >= 0 )
    {
       // A sample size of 0 means every row.
       if( timeout == 0 )
          timeout = Integer.MAX_VALUE - 1;

       int[] bounds = new int[2]; //[0]: max-length, [1]: decimal_prec

       IntList types = new IntList( 6 );
       types.addAll( candidateTypes );

       // Non-string values are skipped, and the scan stops early once no type is left.
       for( int i = 0; i < timeout && i < rowCount(); i++ )
       {
          Object value = Charsets.readValue(rowData, schema, pi, i);
          if( value != null )
          {
            if (value instanceof String)
            {
              hasString = true;
              measureValue(types, bounds, (String) value, defaultLocation);
            }
          }
          if( types.size() == 0 ) break;
       }

       // If some but not all types survived, the preferred survivor wins. If none was removed, or
       // all were, the column becomes VARCHAR sized by the longest value, provided any value had
       // length.
       if( types.size() > 0  && types.size() < candidateTypes.length )
       {
          int type = pickColumnType(types);

          applyColumnType(index, type, bounds == null ? null : bounds );
       }
       else if( bounds[0] > 0 )
       {
          applyColumnType(index, Types.VARCHAR, bounds);
       }
    }

    XmlColumn column = new XmlColumn(schema.keys[pi], pi, options);

    // A sample with no string leaves the checksum open and reports VARCHAR of length 64 without
    // changing the key, so the next call samples again.
    if( index.checksum == -80298029 && hasString == false)
    {
       column.setType( Types.VARCHAR );
       column.setLength( 64 );
    }


    return column;
 }


 private static int pickColumnType(IntList types)
 {
   // With one survivor it is returned; otherwise the first one in the order INTEGER, BIGINT,
   // DOUBLE, DATE, TIME, TIMESTAMP, BIT. Example: survivors {DOUBLE, BIGINT} give BIGINT.
   if (types.size() == 1)
   {
     return types.get(0);
   }

   else if (types.contains( Types.INTEGER ) )
     return Types.INTEGER;
   else if( types.contains(Types.BIGINT))
     return Types.BIGINT;
   else if( types.contains(Types.DOUBLE))
     return Types.DOUBLE;
   else if( types.contains( Types.DATE ) )
     return Types.DATE;
   else if( types.contains(Types.TIME))
     return Types.TIME;
   else if( types.contains(Types.TIMESTAMP))
     return Types.TIMESTAMP;
   else if( types.contains(Types.BIT))
     return Types.BIT;
   else
     return -1;
 }

 //bounds[0]: max-length, bounds[1]: decimal_prec
 private void measureValue( IntList types, int[] bounds, String value, String tie )
 {
    // The length bound grows with every string, whatever types remain.
    if( bounds[0] < value.length() ) bounds[0] = value.length();

    parseValue( types, value, tie );

    // Scale is tracked only while DOUBLE survives, and only when the value is longer than the
    // current scale and has no dot exactly that many characters from its end. Example: "12.345"
    // sets scale 3; a later "1000" then raises a length bound of 6 to 3 + 4 = 7.
    if( value != null && types.indexOf(Types.DOUBLE) >= 0 && bounds[1] < value.length()
        && value.charAt(value.length() - bounds[1] - 1) != '.' )
    {
      int index = value.lastIndexOf('.');
      if( index > 0 )
      {
       if( (value.length() - index - 1) > bounds[1] )
         bounds[1] = value.length() - index - 1;
      }
      else
      {
       if( bounds[1] > 0 && (bounds[1] + value.length()) > bounds[0] )
         bounds[0] = bounds[1] + value.length();
      }
    }
 }

private void parseValue( IntList types, String value, String tie )
{
 // Null, empty and all-blank values leave every type in place.
 if( value == null ) return;

 String trimmed = value.trim();
 if( trimmed.length() == 0 ) return;

 // drop every candidate type the value does not parse as
 for( int i = types.size() - 1; i >=0; i-- )
 {
   // Walking backward lets removeAt drop the current entry without skipping the next one.
   try
   {
     switch( types.get( i) )
     {
       case Types.INTEGER:
       {
         // Integers reject dots, exponents and anything the decimal format does not call numeric
         // before parsing; a parse failure removes the type through the catch below.
         if( trimmed.indexOf(".") >= 0 || trimmed.indexOf("e") >= 0
             || trimmed.indexOf("E") >= 0 || !ValueOps.isNumeric(trimmed, options.decimalFormat) )
         {
           types.removeAt(i);
           break;
         }
         ValueOps.parseInt(trimmed, tie);
         break;
       }
       case Types.BIGINT:
       {
         if( trimmed.indexOf(".") >= 0 || trimmed.indexOf("e") >= 0
             || trimmed.indexOf("E") >= 0 || !ValueOps.isNumeric(trimmed, options.decimalFormat))
         {
           types.removeAt(i);
           break;
         }
         ValueOps.parseLong(trimmed, tie);
         break;
       }
       case Types.DOUBLE:
       {
         // DOUBLE has only the numeric check and the parse, so a value with a dot can keep DOUBLE
         // after INTEGER and BIGINT are gone.
         if( !ValueOps.isNumeric(trimmed, options.decimalFormat) )
         {
           types.removeAt(i);
           break;
         }
         ValueOps.parseDouble(trimmed, tie, options.decimalFormat);
         break;
       }
       case Types.DATE:
       {
         SimpleDateFormat dateFormat = DateFormats.getFormat(options.dateFormat, options.locale);
         // Without a configured date format, text with a colon or a space is not taken as a date.
         if (dateFormat == null && (trimmed.indexOf(":") >= 0 || trimmed.indexOf(" ") >= 0))
         {
           types.removeAt(i);
           break;
         }
         ValueOps.parseDate(trimmed, tie, dateFormat);
         break;
       }
       case Types.TIME:
       {
         SimpleDateFormat dateFormat = DateFormats.getFormat(options.timeFormat, options.locale);
          // Without a time format, a dash, a slash or a space rules out a time.
          if( dateFormat == null && (trimmed.indexOf("-") >= 0 || trimmed.indexOf("/") >= 0 || trimmed.indexOf(" ") >= 0) )
          {
            types.removeAt(i);
            break;
          }
          ValueOps.parseTime(trimmed, tie, dateFormat);
          break;
       }
       case Types.TIMESTAMP:
       {
         SimpleDateFormat dateFormat = DateFormats.getFormat(options.timestampFormat, options.locale);
         // Without a timestamp format, both a colon and a space are required.
         if (dateFormat == null && (trimmed.indexOf(":") < 0 || trimmed.indexOf(" ") < 0))
         {
           types.removeAt(i);
           break;
         }
         ValueOps.parseTimestamp(trimmed, tie, dateFormat);
         break;

       }
       case Types.BIT:
       {
         // BIT has no pre-check; only a parse failure removes it.
         ValueOps.parseBoolean(trimmed);
         break;

       }
       default:
         break;
     }
   }
   catch (SQLException cause)
   {
     // An SQLException from a parser removes only the type being tried.
     types.removeAt(i);
   }
 }
}

static protected final void applyColumnType(QualifiedName index, int type, int[] jbi_to_set )
{

  switch( type )
  {
    case Types.DOUBLE:
    {
       // A DOUBLE with a known scale and a length beyond scale plus the dot becomes NUMERIC, with
       // the scale in kind. Example: bounds {7, 3} give NUMERIC with scale 3, since 7 > 4; bounds
       // {4, 3} stay DOUBLE.
       if( jbi_to_set != null && jbi_to_set[ 1 ] > 0 && jbi_to_set[ 0 ] > ( jbi_to_set[ 1 ] + 1) )
       {
          type = Types.NUMERIC;
          index.kind = jbi_to_set[ 1 ] ;
       }
       break;
    }
    default:
      break;
  }

  // The type goes into checksum, which ends inference for this key in createColumnMeta, and the
  // length bound into index, which getColumnMaxLength returns once it is not negative.
  index.checksum = type;
  if (jbi_to_set != null)
  {
     index.index = jbi_to_set[0];
  }
}

}
