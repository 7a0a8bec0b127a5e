/*
 * Cursor over one table that forwards nearly every operation to a shared AbstractTableAccess held
 * in database, whose reference count the constructor raises. Subclasses supply the row holder
 * through getRow() and the insert, update and binding steps, and the methods here pass that row to
 * the access for locks, key reads, moves, queries and counts. Column values are cached per Column
 * until releaseIndex hands the row back, releases the access and clears both database and the
 * cache, so releaseIndex has to be the last call on a cursor.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractCursor
  extends AbstractTable
{
  /**
   * Returns the current row holder of the table access.
   */
   abstract protected ResultTable getRow();

  /**
   * Tests whether the current row is locked.
   */
  
 public final boolean isLocked() throws SQLException
   {
     // Asks the table handle whether a lock is held for the key from currentKey(), which by
     // default is the row holder's current entry.
     return database.getTableHandle().hasLockFor( currentKey() );
   }


  /**
   * Returns the key of the current row.
   */
  
 public Object currentKey() throws SQLException
   {
     return getRow().current();
   }

  @Override
  public final long getNextValue()
    throws SQLException
    {
      return database.getTableHandle().readKey( getRow() );
    }

  
  @Override
  public final boolean hasMore()
    throws SQLException
    {
      return database.getTableHandle().isNullRow( getRow() );
    }

  protected final boolean setReadOnly( boolean scanForward )
   throws SQLException
   {
     // Moves the row holder through database.advanceTo, forward when scanForward is true, and
     // returns what advanceTo reports.
     return database.advanceTo( getRow(), scanForward );
   }

  
 protected  final boolean checkFilter( Object s, boolean rethrowError )
   throws SQLException
  {
    return database.applyFilter( s, rethrowError );
  }


  protected void moveTo( int rowNumber )
    throws SQLException
   {
     database.skipRows( rowNumber );
   }

  protected
 void release( Object value )
   {
     // The null check lets release run after releaseIndex has cleared database, in which case it
     // does nothing.
     if( database != null )
          database.notifyChange( value );
   }

  /**
   * Releases the table access and drops the column cache.
   * @param level release level passed to the table access.
   */
  @Override
protected void releaseIndex( int level )
    throws SQLException
   {
     // The monitor makes a second releasing thread wait and then find database already null, so
     // the access is not released twice.
     synchronized( this )
      {
        if( database != null )
          try {
            // The row is bound back before the handle is released at the given level; the finally
            // block clears database even if either call throws.
            database.bindRow( getRow() );
            database.releaseHandle( level );
          } finally { database = null; }
        cache = null;
      }
   }

  protected RangeLock lockKey( Object key, Object value )
  throws SQLException
  {
    return database.findEntry( key, value );
  }

 protected boolean matchesKey( Object key, Object value )
  throws SQLException
  {
    return database.matches( key, value );
  }

 protected ValueCursor queryValues( Object[] values, int[] columns, int width )
    throws SQLException
    {
      return database.openQueryWithValues( getRow(), values, columns, width );
    }



  
  protected abstract int bindResult( Column[] columns, ResultSet result )
    throws SQLException;

  /** Inserts a row of VALUES for COLUMNS; the row's key (GENERATED gets a generated id). */
  protected abstract Object evaluate( Column[] columns, Object[] values, ResultHolder generated )
    throws SQLException;

  /** Writes the changed values of the row at KEY; the row's key afterwards (null when gone). */
  protected abstract Object processRow( Object key, Object dirty, Object[] oldValues, Object[] newValues, int[] columns, boolean strict )
    throws SQLException;

  protected boolean isUpdatable()
   throws SQLException
   {
     return false;
   }


  @Override
	public long getRowCount()
	{
  // Delegates with accurate set to false; an SQLException is swallowed and reported as 0, the same
  // as an empty table.
  try
	{
		return getRowCount( false );
	}
	catch( SQLException ex )
	{}
	return 0;
	}

  @Override
	public long getRowCount( boolean accurate )
	 throws SQLException
	{
		return database.computeRowCount( accurate );
	}

  /**
   * {@inheritDoc}
   */
  @Override
 protected int getColumnCount() throws SQLException
  {
    return database.getAffectedRows();
  }

  @Override
  protected ValueCursor openQuery( ComparisonNode condition, int i )
   throws SQLException
   {
     // Opens the query on the current row, then narrows the result with getItem at the condition's
     // width.
     return database.openQuery( getRow(), condition, i ) .getItem( condition.width );
   }

  @Override
protected int resolveIndex( int function, String name, Object[] params )
   throws SQLException
   {
     return database.invoke( function, name, params );
   }


  /**
   * Returns the cached value of a column, creating it on first use;
   * lookup failures yield null.
   */
  @Override
 protected ColumnValue getColumn( int service , Column column )
  {
    // A null column is first resolved through database.getCursor with the service number; the
    // column then keys the cache, and only a miss opens a new scan and stores it, so repeated
    // calls for one column return the same ColumnValue. Index or SQL failures leave the result
    // null.
    ColumnValue value = null;
    try {
      if( column == null )
        column = database.getCursor( this, service );
      if( column != null )
       {
          value = (ColumnValue)cache.get( column );
          if( value == null )
           {
             value = database.openScan( this, service, column );
             cache.put( column, value );
           }
        }
    } catch( ArrayIndexOutOfBoundsException e )
      {
      } catch( SQLException e2 )
        {}
    return value;
  }

  @Override
 protected ColumnValue findColumn( ColumnRef ref )
    throws SQLException
    {
      // Resolution order: the access's own lookup, then the reserved names _rowid_, _LockFlag_ and
      // _values_, then two qualified retries.
      Column column = database.createCursor( ref );
      if( column == null )
       {
         if( ref.isNamed("_rowid_") )
           return getRowIdColumn();
         else if( ref.isNamed("_LockFlag_") )
          {
            getRow().dirty = true;
            return new LockFlagParam( this );
          }
         else if( ref.isNamed("_values_") )
           return new ValuesTable( this );
         else
          {
            String name = database.getTableHandle().getCharset();

            if( database.tableName != null )
              column = database.createCursor( ref.qualify( null, name ));
            // The second retry qualifies with the table name and runs only when the first found
            // nothing and ObjectUtil.stringEquals(name, database.tableName, true) is false.
            if( column == null && ! ObjectUtil.stringEquals( name, database.tableName, true ) )
              column = database.createCursor( ref.qualify( database.tableName, name ));
          }
       }
      // Since column is non-null here, getColumn skips its getCursor lookup; Integer.MIN_VALUE
      // reaches only openScan on a cache miss.
      if( column != null )
        return getColumn( Integer.MIN_VALUE, column );
      else
        return null;
    }


  /**
   * Takes the catalog, schema and alias of the table as the statement named it.
   */
  private void attach( AbstractTableAccess db )
   {
     if( db.info != null )
      {
        catalog = db.info.getCatalog();
        schema = db.info.getSchema();
        alias = db.info.getAlias();
      }
   }

  private void setContent( String content )
   {
     setTableName( content );
   }

  protected AbstractCursor( AbstractTableAccess db, String content )
   {
     super( null );
     attach( db );
     setContent( content  );
     database = db;
     db.incrementRefCount();
   }


	@Override
	public boolean equals( Object other )
	{
		// Equality follows the underlying access: two cursors are equal when their database
		// objects are, and any other object is compared against this cursor's database.
		if( other instanceof AbstractCursor )
			return database.equals( ((AbstractCursor)other).database );
		else
			return database.equals( other );
	}

  
  protected void collectInfo( int from, ObjectArrayList times, ObjectArrayList events, int length, boolean before, boolean after  )
   throws SQLException
  {
    database.getTableHandle().applyConditions( this, from, times, events, length, before, after );
  }

  protected final int buildIndex( boolean preferBoolean, String condition, String newPath, boolean lazily, ColumnInfo[] fields, int order, int firstRow, StorageConfig config )
     throws SQLException
    {
      return 0;
    }

	protected AbstractTableAccess database;
	/**
	 * Per-Column cache of ColumnValue objects, filled by getColumn and dropped by releaseIndex.
	 */
	private EncodingMap cache = new EncodingMap();
}
