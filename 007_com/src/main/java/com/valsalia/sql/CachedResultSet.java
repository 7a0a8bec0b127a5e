package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.RowSink;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.RowBuffer;
import com.dorlafen.sql.BaseResultSet;
import com.dorlafen.sql.ListResultSet;
import com.dorlafen.sql.Column;

/**
 * This class is the implementation of the ResultSet.
 */
public final class CachedResultSet extends BaseResultSet {
	/**
	 * Columns that accept writes, built lazily by getUpdatableColumns(); reset to null on close.
	 */
	private transient Column[] updatableColumns=null;
	/**
	 * Set only when some columns are excluded from updates: the position in a full row of each
	 * updatable column.
	 */
	private transient int[] updatableIndexes=null;
  /**
   * Reused buffer returned by mapRowValues(); each call overwrites what the previous call
   * returned.
   */
  private transient Object[] mappedRowValues=null;
  private transient ExecutionContext cacheContext;
	private transient AbstractMetadataResult[] tables = null;
  protected SubqueryValue[] sourceStatements;
  private transient boolean forUpdate; //指示是否支持锁
  private ConnectOptions options;
  protected boolean keepOpenOnClose=false;
  private transient Object lockToken; // to hold an object as a TransactionID

	private final static long serialVersionUID = 3l;

  /**
   * -1 means every row is held in rowBuffer; 0 or more means rowBuffer is a window over rowSource
   * holding this many rows.
   */
  private transient int fetchedRowCount=-1;
  /**
   * One of the FETCH_ constants: whether the source is known to have more rows past the window.
   */
  private transient int fetchState=0;
  private final static int FETCH_UNKNOWN=0;
  private final static int FETCH_MORE=1;
  private final static int FETCH_END=2;
  /**
   * Total row count once known, otherwise -1.
   */
  private transient int cachedRowCount=-1;
  private transient PageSlot rowSource=null;

  protected Column[] convertParameters(Object[] mapped) {
    return ResultValue.toColumns(mapped, getTableName());
  }

  /**
   * Leaves out computed columns and columns with a negative flag value. For example, with five
   * columns where column 2 is computed, updatableIndexes is {0,1,3,4}.
   */
  private Column[] getUpdatableColumns() throws SQLException {
    if (updatableColumns == null) {
      ExprList newUpdatableColumnList=new ExprList(columnDefs.length);
      IntList updatableIndexList=new IntList(columnDefs.length);
      for(int i=0; i<columnDefs.length; i++) {
        if (!(columnSpecs[i].isComputed() || columnSpecs[i].getIndex()<0) ) {
          newUpdatableColumnList.add(columnSpecs[i]);
          updatableIndexList.add(i);
        }
      }
      updatableColumns=new Column[newUpdatableColumnList.size()];
      newUpdatableColumnList.toArray(updatableColumns);
      if(updatableColumns.length<columnDefs.length) {
        updatableIndexes=updatableIndexList.toArray();
        mappedRowValues=new Object[updatableColumns.length];
      }
    }
    return updatableColumns;
  }

  /**
   * Returns rowValues itself when every column is updatable. Otherwise it returns the shared
   * buffer, so callers must use the result before calling again.
   */
  private Object[] mapRowValues(Object[] rowValues) {
    if(mappedRowValues==null)
      return rowValues;
    else {
      for(int i=0; i<updatableIndexes.length; i++)
        mappedRowValues[i]= rowValues[updatableIndexes[i]];
      return mappedRowValues;
    }
  }

	private AbstractMetadataResult[] getTables() throws SQLException {
		if (tables == null)
			throw ExceptionFactory.create("This current ResultSet is also closed when its refered Statement is closed.", 393216);
		return tables;
	}

	/**
	 * Assumes tables is non-null; only the first table can take writes.
	 */
	private QueryCommand getUpdatableTable() throws SQLException {
    if(tables[0] instanceof QueryCommand)
      return (QueryCommand)tables[0];
    else
      throw ExceptionFactory.create("Table " + tables[0].getName() + " is not updatable", 147456);
	}

  /**
   * Get the name of table that contains all columns of this resultSet.
   *
   * @return String
   */
  public String getTableName() {
    return options.encoding;
  }

  /**
   * This is called by derived classes only. Do not call this constructor
   * directly!
   *
   * @param  context
   * @param  statement
   * @param  tables
   * @param  sourceStatements holds the source statement of
   *         SubqueryValue that created for computing the tables
   * @param  columnDefs
   * @param  rowBuffer
   * @param  forUpdate indicate if need to lock when call first()/beforeFirst()
   * @param  options
   */
  protected CachedResultSet (ExecutionContext context, BaseStatement statement, AbstractMetadataResult[] tables, SubqueryValue[] sourceStatements, Object[] columnDefs, RowSink rowBuffer, boolean forUpdate, ConnectOptions options) throws SQLException {
    this.forUpdate=forUpdate;
    this.options = options;
    // initialize() must run before the row count and state flags, which are computed from the
    // buffer it sets up.
    initialize(columnDefs, rowBuffer);  // first set values that used by moveCursor()
    cachedRowCount=rowBuffer.size();
    stateFlags=computeStateFlag();

    this.cacheContext=context;
		this.statement=statement;
		this.tables=tables;
    this.sourceStatements = sourceStatements;

		// Set read-only unless derived from exactly one updatable table
		if (statement != null) {
			setFetchDirection(statement.getFetchDirection());
			setResultType(statement.getResultSetType());
			// Writes are allowed only when there is exactly one source table and it is a
			// QueryCommand.
			if (tables==null || tables.length != 1 || !(tables[0] instanceof QueryCommand))
				setConcurrencyMode(ResultSet.CONCUR_READ_ONLY);
			else
			  setConcurrencyMode(statement.getResultSetConcurrency());
		}
    // The count from the initial buffer is discarded, so it is computed again on demand.
    cachedRowCount=-1;
    stateFlags=computeStateFlag();
  }

  /**
   * Returns null for updatable result sets and for larger ones. The copy is made below 50 rows, or
   * below 200 when rows come from a ChildResultSlot.
   */
  public ListResultSet getCachedCopyIfSmall() throws SQLException {
    ListResultSet subResultSet=null;
    if(getConcurrency()==CONCUR_READ_ONLY) {
      int rowCount=getRowCount(false);
      if(rowCount<50 || (rowCount<200 && rowSource instanceof ChildResultSlot))
        subResultSet=createCachedCopy();
    }
    return subResultSet;
  }

  /**
   * This leaves the cursor after the last row. At 10000 rows or more, a paged list is used instead
   * of an in-memory list.
   */
  public ListResultSet createCachedCopy() throws SQLException {
    Column[] columnDefs=getColumnInfos();
    final int BIG_TABLE_ROW_COUNT = 10000;
    RowSink rowBuffer;
    if (getRowCount(false)<BIG_TABLE_ROW_COUNT)
      rowBuffer=new ExprList(200);
    else
      rowBuffer=new RowBuffer(null, options, null);

    // Copy data from 'this'
    beforeFirst();
    while(next())
      rowBuffer.add( currentRow);

    ListResultSet subResultSet=new ListResultSet(columnDefs, rowBuffer, options.encoding);
    subResultSet.setSource(statement);
    if(filter!=null)
      subResultSet.setFilter(filter);
    return subResultSet;
  }

  public void close () throws SQLException {
    // The finally block marks the set closed and drops its buffers even if releasing tables or
    // subqueries throws.
    try {
      if (tables != null) {
        // The private lock token is handed to the first table before the tables are synced.
        if (lockToken != null) {
          ((AbstractResultSet)tables[0]).setPendingObject(lockToken);
          lockToken=null;
        }
        // With keepOpenOnClose, tables and subqueries are not synced or released, but references
        // are still dropped. Connection id 0 is used when there is no statement.
        if(!keepOpenOnClose)
          CursorUtil.releaseSources(tables, statement==null? 0 : ((BaseStatement)statement).connection.getConnectionId());
        tables = null;
      }
      if (sourceStatements != null) {
        if(!keepOpenOnClose)
          SubqueryValue.releaseAll(sourceStatements, statement==null? 0 : ((BaseStatement)statement).connection.getConnectionId());
        sourceStatements = null;
      }
      if(rowSource!=null) {
        rowSource.clear();
        rowSource=null;
      }
      statement = null;

      updatableColumns=null;
      columnSpecs=null;
      pendingRows=null;
    }
    finally{
      closed = true;
      columnDefs=null;
      if(rowBuffer!=null) {
        rowBuffer.clear();
        rowBuffer=null;
      }
      filter=null;
    }
  }

  /**
   * Does nothing unless forUpdate is set. It visits every row from the start to lock it, then
   * leaves the cursor before the first row. If any row fails, the set is closed and the exception
   * is rethrown.
   */
  protected void lockRows() throws SQLException {
    if (forUpdate) { //判断是否支持锁
      // A private token is created only when the connection has no default lock owner.
      if (lockToken == null) {
        if(((BaseStatement)statement).connection.defaultLockOwner==null)
          lockToken=new Object();
      }
      AbstractResultSet firstTable=(AbstractResultSet)tables[0];
      beforeStart(); //将游标置前
      Object y=getLockObject(); 
      if (y instanceof TransactionManager) {
        TransactionManager f=(TransactionManager)y;
        while (moveCursor(1)) {
          try {
            f.addListener(firstTable.statementHolder, f, getCurrentRowId());
          }
          catch(SQLException e) {
            close();
            throw e;
          }
        }
      }
      else {
        while (moveCursor(1)) { // move the cursor only to acquire the lock of each row
          try {
            if(firstTable.getField(y, getCurrentRowId())==null) // a row locked by another process yields null
              throw ExceptionFactory.create("Failed to lock row " + RowKeyUtil.toKey( getCurrentRowId() ) + " because it has been locked by another process", 721152);
          }
          catch(SQLException e) {
            close();
            throw e;
          }
        }
      }
      beforeStart();
    }
  }


	/**
	 * Returns the alias, or else the name, of the only table of this result
	 * set; throws an exception if there isn't exactly one table.
	 * @return String
	 */
	public String getCursorName() throws SQLException {
    // Unlike findCursorName(), this throws instead of returning null.
    if(tables==null || tables.length!=1)
      throw ExceptionFactory.create("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
    if(tables[0].getAlias()==null)
      return tables[0].getName();
    else
      return tables[0].getAlias();
	}

  public String findCursorName() {
    if(tables==null || tables.length!=1)
      return null;
    else if(tables[0].getAlias()==null)
      return tables[0].getName();
    else
      return tables[0].getAlias();
  }

	/**
	 * Inserts the contents of the insert row into this ResultSet object and
	 * into the database. The cursor must be on the insert row when this method
	 * is called.
	 * @throws SQLException
	 */
	public void insertRow() throws SQLException {
		if (getConcurrency() != CONCUR_UPDATABLE)
			throw ExceptionFactory.create("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
		// rowIndex is Integer.MIN_VALUE only while on the insert row.
		if (rowIndex != Integer.MIN_VALUE)
			throw ExceptionFactory.create("ResultSet.insertRow() called when not on the insert row.", 139264);
		// Only updatable columns are written, in the order given by getUpdatableColumns().
		Object ref=getUpdatableTable().execute(getUpdatableColumns(), mapRowValues(insertRowValues), null);
    if (forUpdate) { // lock the new row
      Object y=getLockObject();
      if (y instanceof TransactionManager)
        ((TransactionManager)y).addListener(((AbstractResultSet)tables[0]).statementHolder, (TransactionManager)y, ref);
      else
        ((AbstractResultSet)tables[0]).getField(y, ref);
    }
    if(rowSource!=null)
      CursorUtil.setValueAt(rowSource, ref, options.mode);
	}

	/**
	 * Deletes the current row from this ResultSet object and from the database.
	 */
	public void deleteRow() throws SQLException {
		if (getConcurrency() != CONCUR_UPDATABLE)
			throw ExceptionFactory.create("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);

		// The database delete runs first. The conflict it reports is thrown only after the local
		// buffer and cursor are updated.
		boolean flag=getUpdatableTable().checkValue(getCurrentRowId(), true);
    // With deferred updates the row stays in the buffer and only its flags change. Otherwise it is
    // removed from the buffer.
    if (options.deferUpdates)
      ((BoundValue)currentRow[currentRow.length-1]).flags |=1;
    else
      rowBuffer.removeAt(rowIndex);
    if(rowSource!=null)
      CursorUtil.setRowLimit(rowSource, cursorPosition);
    clearWarnings();
    fetchedRowCount--;
    moveCursor(0); //only refresh current row
    if(!flag)
      throw ExceptionFactory.create("Failed to delete a row because it has modified by other transactions.", 139264);
	}

	/**
	 * This method allows to refresh the current row data from database. The
	 * cursor must be on a valid row and not on the insert row.
	 */
  public void refreshRow() throws SQLException {
		if (rowIndex == Integer.MIN_VALUE)
			throw ExceptionFactory.create("ResultSet.refreshRow() called when on the insert row.", 139264);
    // When fully cached, the row is reloaded from the first table. In paged mode the window is
    // refetched instead.
    if(fetchedRowCount<0) {
      Object row=getCurrentRowId();
      if(row!=null) {
        try {
          currentRow=tables[0].copyWithRow(true, columnDefs, row, options.mode, options.encoding);
        }
        catch(NullPointerException e) {
          throw ExceptionFactory.create("ResultSet.refreshRow() called but can't find table message.", 139264);
        }
        rowBuffer.set(rowIndex, currentRow);
      }
      resetCurrentRow();
    }
    else {
      // Stepping back rowIndex+1 moves just before the window, which forces a refetch, and then
      // returns. For example, rowIndex 4 moves by -5 and then +5.
      int n=rowIndex+1;
      moveCursor( -n);
      moveCursor( n);
    }
	}

  private Object getLockObject() throws SQLException{
    // A private lock token takes precedence over the connection's default owner.
    return lockToken==null? ((BaseStatement)statement).connection.defaultLockOwner : lockToken;
  }

	/**
	 * Updates the underlying database with the new contents of the current row.
	 * The cursor must be on a valid row, not on the insert row.
	 * @throws SQLException
	 */
  public void updateRow() throws SQLException {
    if (updatePending) {
			Object row=getCurrentRowId();
      // move non-updatable and insert-only columns to currentRow;
      int n=0;
      int mvSetterIndex=-1;
      Column[] usedColumns;
      Object[] usedValues;
      int i;
      try{
        for (i=0; i<changedFlags.length; i++) {
          if (changedFlags[i]) {
            // Computed and negative-flag columns are dropped from the write. A column flagged
            // -16777218 is copied into currentRow and applied after the update.
            if(columnSpecs[i].isComputed() || columnSpecs[i].getIndex()<0) {
              changedFlags[i]=false;
              if(columnSpecs[i].getIndex()==-16777218) {
                mvSetterIndex=i;
                currentRow[mvSetterIndex]=insertRowValues[i];
              }
            }
            else
              n++;
          }
        }
        // store the result to the database
        usedColumns=getUpdatableColumns();
        // When every updatable column changed, the whole mapped row is written. Otherwise only the
        // changed columns are written.
        if (n==usedColumns.length) {
          for (i=0; i<changedFlags.length; i++) {
            if (changedFlags[i]) {
              currentRow[i]=insertRowValues[i];
              changedFlags[i]=false;
              insertRowValues[i]=null;
            }
          }
          usedValues=mapRowValues(currentRow);
        }
        else {
          usedColumns=new Column[n];
          usedValues=new Object[n];
          int k=0;
          for (i=0; i<changedFlags.length; i++) {
            if (changedFlags[i]) {
              usedColumns[k]=columnSpecs[i];
              changedFlags[i]=false;
              usedValues[k++]=insertRowValues[i];
            }
          }
        }
      }
      catch(NullPointerException e) {
        throw ExceptionFactory.create("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
      }
      // Cleared before the write, so a failed update does not stay pending.
      updatePending = false;

      // perform the update by sending updating query
      if(n>0) {
        Object newRow=getUpdatableTable().computeResult(row, usedColumns, usedValues, null, null, false);
        if(newRow==null)
          throw ExceptionFactory.create("Failed to update a row because it has modified by other transactions.", 139264);
        // A new row id is stored in the row's trailing BoundValue and passed on to the row source.
        if(!ValueUtil.matches(row, newRow, false)) { // the row id has changed
          ((BoundValue)currentRow[currentRow.length-1]).value=newRow;
          row=newRow;
          if(rowSource!=null)
            CursorUtil.setParameter(rowSource, cursorPosition, newRow);
        }
      }

      if(mvSetterIndex>=0) {
        AbstractResultSet firstTable=(AbstractResultSet)tables[0];
        // An empty value goes through getField() and a non-empty one through setValues(), both
        // with the current lock owner.
        if(ValueUtil.isEmpty(currentRow[mvSetterIndex], getTableName()))
          firstTable.getField(getLockObject(), row);
        else
          firstTable.setValues(getLockObject(), row);
      }
      currentRow=tables[0].copyWithRow(true, columnDefs, row, options.mode, options.encoding);
      rowBuffer.set(rowIndex, currentRow);
    }
  }

	/**
	 * Returns true if the cursor is after the last row.
	 * @return boolean
	 * @throws SQLException
	 */
  public boolean isAfterLast() throws SQLException {
    // In paged mode the position is past the end only once the source is known to have no more
    // rows.
    if (fetchedRowCount<0)
      return rowIndex>=rowBuffer.size();
    else
      return rowIndex>=rowBuffer.size() && fetchState!=FETCH_UNKNOWN;
  }

	protected void beforeStart () throws SQLException {
		// Paged mode rewinds the row source and empties the window.
		if (fetchedRowCount >= 0) {
      if(rowSource instanceof CachedResult) {
        CachedResult rowSource2=(CachedResult)rowSource;
        rowSource2.generation=0;
        for(int i=0; i<tables.length; i++)
          CursorUtil.closeCursor(tables[i], rowSource2.cache2[i][i]);
      }
      else
        CursorUtil.reset(((ChildResultSlot)rowSource).cursor);
			rowBuffer.clear();
			fetchedRowCount = 0;
		}
    fetchState=FETCH_UNKNOWN;
    super.beforeStart();
	}

  protected void afterEnd() throws SQLException {
    if (fetchedRowCount >= 0) {
      if(rowSource instanceof CachedResult) {
        ((CachedResult)rowSource).generation=0;
        // Read through the remaining data so that the total number of rows becomes known.
        if(fetchState==FETCH_UNKNOWN) {
          // A known row count lets the cursor simply step from the start to the end.
          if(cachedRowCount>=0) { // can perform simple algorithm to get to the afterEnd
            beforeStart();
            moveCursor(cachedRowCount);
          }
          else if(tables.length==1 && ((CachedResult)rowSource).source.mapping[0][0]==null && tables[0].canUseCursor())
            tables[0].afterLast();
          else {
            // Without a next source, rows are read in chunks of 10000. Otherwise they are read one
            // row at a time until the end.
            if(((CachedResult)rowSource).source.keyPairs==null) {
              // get the cache of all remaining rows
              while(moveCursor(10000));
              cachedRowCount=-1;
            }
            else
              while(moveCursor(1));
          }
        }
      }
      else {
        ChildResultSlot rowSource2=(ChildResultSlot)rowSource;
        CursorUtil.sync(rowSource2.cursor);
      }
      rowBuffer.clear();
      fetchedRowCount = 0;
    }
    fetchState = FETCH_END;
    super.afterEnd();
  }

	/**
	 * Returns true if the cursor is on the last row of this ResultSet object.
	 * Note: calling this method may be expensive because the JDBC driver
	 * might need to fetch ahead one row to determine whether the current row is
	 * the last row in the result set.
	 * @return boolean
	 * @throws SQLException
	 */
  public boolean isLast() throws SQLException {
    if(rowIndex<0)
      return false;
    else if (fetchedRowCount<0)
      return rowIndex==rowBuffer.size()-1;
    else if (rowIndex==rowBuffer.size()-1) {
      if(fetchState!=FETCH_UNKNOWN) // known whether the pending data exists
        return true;
      else if(fetchedRowCount<=rowIndex+1) { // test if fetch more data
        try {
          return !moveCursor(1);
        }
        finally {
          moveCursor(-1);
        }
      }
    }
    return false;
  }

	/**
	 * Moves the cursor to the given row number in this ResultSet object. If the
	 * row number is positive, the cursor moves to the given row number with
	 * respect to the beginning of the result set. The first row is row 1,
	 * second is row 2, etc. If the given row number is negative, the cursor
	 * moves to an absolute row position with respect to the end of the result
	 * set. For example, calling absolute(-1) positions the cursor on the last
	 * row; calling absolute(-2) moves the cursor to the next-to-last row, and
	 * so on.
	 * @param row
	 * @return boolean
	 * @throws SQLException
	 */
  public boolean absolute (int row) throws SQLException {
    if (resultType == ResultSet.TYPE_FORWARD_ONLY)
      throw ExceptionFactory.create("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    if (row == 0)
      throw ExceptionFactory.create("Column is 0 in ResultSet.absolute(int row).", 139264);
    clearWarnings();
    resetRange();
    int n;
    // n is the zero-based target. For example, with 100 rows absolute(-1) gives n=99.
    if(row>0)
      n=row-1;
    else
      n=getRowCount(true)+row;
    // The upper bound is the buffer size when fully cached, or rowSource.ownerId in paged mode.
    if(n>=0 && n<(fetchedRowCount<0 ?  rowBuffer.size() : rowSource.ownerId)) {
      // Restart from the beginning when the target is in the first half before the cursor.
      if (n<cursorPosition && ( (n<<1)<cursorPosition ))
        beforeStart();
      return moveCursor(n-cursorPosition);
    }
    else {
      if(n<0)
        beforeStart();
      else
        afterEnd();
      return false;
    }
  }

	/**
	 * Indicates whether the current row has been updated. The value returned
	 * depends on whether or not the result set can detect updates.
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean rowUpdated() throws SQLException {
		return isRowFlagSet((byte)2);
	}

	/**
	 * Indicates whether the current row has had an insertion. The value returned
	 * depends on whether or not the result set can detect visible inserts.
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean rowInserted() throws SQLException {
		return isRowFlagSet((byte)4);
	}

	/**
	 * Indicates whether a row has been deleted. The value returned depends on
	 * whether or not the result set can detect deletions.
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean rowDeleted() throws SQLException {
		return isRowFlagSet((byte)1);
	}

  /**
   * Flag bits: 1 deleted, 2 updated, 4 inserted. Rows without a trailing BoundValue report false.
   */
  private boolean isRowFlagSet(byte flag) {
    try {
      return BoundValue.hasFlag((BoundValue)currentRow[currentRow.length-1], flag);
    }
    catch(ClassCastException e) {
      return false;
    }
  }

  // writeObject()/readObject() are used when this object is serialized.
	private void writeObject(ObjectOutputStream output) throws IOException{

    // Stream layout: type, table name, mode, column count, the columns, then each row as a length
    // and its values, ending with -1. A scroll-sensitive type is written as insensitive. The
    // cursor is left after the last row.
    try {
      switch(getType()) {
      case ResultSet.TYPE_SCROLL_SENSITIVE: output.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE); break;
      default: output.writeInt(getType());
      }
      output.writeObject(options.encoding);
      output.writeInt(options.mode);
    	output.writeInt(columnDefs.length);
    	for (int i=0; i<columnDefs.length; i++)
    		output.writeObject(columnDefs[i]);

      beforeFirst();
      while(next()) {
        output.writeInt(currentRow.length);
        for(int i=0; i<currentRow.length; i++)
          output.writeObject(currentRow[i]);
      }
      output.writeInt(-1); // end marker of the rows
    }
    catch(SQLException e) {
      throw new IOException(e.getMessage());
    }
	}

	/**
	 * Must read fields in the order writeObject() writes them. The result is always
	 * scroll-insensitive, read-only and fully cached.
	 */
	private void readObject(ObjectInputStream input) throws SQLException, IOException, ClassNotFoundException{

    setResultType(input.readInt());
    setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    options=new ConnectOptions(0, null, null, null);
    options.encoding=(String)input.readObject();
    options.mode=input.readInt();

    int len=input.readInt();
    Object[] columnDefs=new Object[len];
    for(int i=0; i<len; i++)
      columnDefs[i]=input.readObject();
    setColumnData(columnDefs);
		rowBuffer=new ExprList(500);
    while((len=input.readInt())>=0) {
      Object[] rowData=new Object[len];
      for(int i=0; i<len; i++)
        rowData[i]=input.readObject();
      rowBuffer.add(rowData);
    }

    setConcurrencyMode(CONCUR_READ_ONLY);
    fetchSize=1000;
    setMaxRows(0);
    fetchedRowCount=-1; // all data of the resultSet has been read
    cursorPosition=-1;
    rowIndex=-1;
    lastRowIndex=-1;
    cachedRowCount=rowBuffer.size();
    cacheContext=new ExecutionContext("");
	}

  protected void lockTable(QueryCommand table) throws SQLException {
    if(rowSource instanceof CachedResult) {
      CachedResult resultHolder2=(CachedResult)rowSource;
      CursorUtil.markReferenced(null, resultHolder2.source, tables, table);
    }
  }

  protected int getFetchedRowCount() {
    return fetchedRowCount<0 ? rowBuffer.size() : fetchedRowCount;
  }

  /**
   * The count is capped at rowSource.ownerId. A forced count is kept only when the set is not
   * updatable, since updates can change it.
   */
  public int getRowCount(boolean force) throws SQLException {
    if(fetchedRowCount<0)
      return rowBuffer.size();
    else {
      if(cachedRowCount>=0)
        return cachedRowCount;
      else {
        int n=CursorUtil.computeRowCount(force, tables, columnDefs, cacheContext, rowSource, options);
        int m=rowSource.ownerId;
        if(n>m)
          n=m;
        if(force && getConcurrency()!=CONCUR_UPDATABLE)
          cachedRowCount=n;
        return n;
      }
    }
  }

  protected void setRowSource(PageSlot rowSource, boolean fromResult) throws SQLException {
    if(rowSource!=null) {
      this.rowSource=rowSource;
      // maxRows becomes the smaller of capacity and ownerId.
      setMaxRows(rowSource.capacity>rowSource.ownerId ? rowSource.ownerId : rowSource.capacity);
    }
  	rowIndex = -1;
    lastRowIndex = -1;
    fetchedRowCount=fromResult ? 0 : -1;
  }

  protected void prefetchRows() throws SQLException {
    if(rowSource==null)
      ; // Do nothing!
    else if(rowSource instanceof CachedResult) {
      CachedResult cResult=(CachedResult)rowSource;
      if(cResult.blocks!=null)
      	for(int i=0; i<cResult.blocks.length; i++)
          cResult.blocks[i].reset();
      cResult.generation=0;
      CursorUtil.fillColumn(cResult.cache2, 0, cResult.source, tables, cacheContext, ResultSet.TYPE_FORWARD_ONLY, cResult.ownerId, options);
      // slotFlags below 100 acts as a percentage that can only lower ownerId. For example, 400
      // rows at 25 gives 100.
      if(rowSource.slotFlags<100) {
        int adjustedCount=CursorUtil.computeRowCount(true, tables, columnDefs, cacheContext, rowSource, options);
        adjustedCount=adjustedCount*rowSource.slotFlags/100;
        if(adjustedCount<rowSource.ownerId)
          rowSource.ownerId=adjustedCount;
      }
      CursorUtil.closeCursor(tables[cResult.generation], cResult.cache2[cResult.generation][cResult.generation]);
    }
    else {
      ChildResultSlot iResult=(ChildResultSlot)rowSource;
      if(iResult.owner!=null) {
        if(iResult.reader!=null)
          iResult.reader.clear();
        CursorUtil.rebuildResult(iResult, iResult.owner.statement, tables, iResult.owner.columns, iResult.reader, cacheContext, iResult.ownerId, options);
      }
      if(rowSource.slotFlags<100) {
        int adjustedCount=CursorUtil.computeRowCount(true, tables, columnDefs, cacheContext, rowSource, options);
        adjustedCount=adjustedCount*rowSource.slotFlags/100;
        if(adjustedCount<rowSource.ownerId)
          rowSource.ownerId=adjustedCount;
      }
      CursorUtil.reset(iResult.cursor);
    }
  }

	/**
	 * Move row cursor. ResultSet based on a cached data needn't to give warning.
	 */
  protected synchronized boolean moveCursor(int step) throws SQLException{
    checkOpen();
    // cursorPosition is the zero-based row number in the whole result. rowIndex is the index
    // within the current window.
    cursorPosition+=step;
    rowIndex+=step; //rowIndex may get a base 0 instead of 1
    if(fetchedRowCount<0) {
      if (cursorPosition<0 || cursorPosition>=rowBuffer.size()) {
        if(cursorPosition<0)
          beforeStart();
        else
          afterEnd();
        return false;
      }
    }
    else {
      if(cursorPosition<0) {
        beforeStart();
        return false;
      }
      else if (rowIndex<0 || rowIndex>=getFetchedRowCount()) // need to buffer new rows
      {
        // first compute how far the source has to be moved
        int startAt;
        // The source sits just past the window, so startAt is measured from there. For example, 50
        // buffered rows and rowIndex 55 give 5.
        if (rowIndex<0) // backwards
        {
          if (fetchState==FETCH_END)
            startAt=rowIndex-fetchedRowCount-1; //eg. -80-50-1
          else
            startAt=rowIndex-fetchedRowCount;
        }
        else // forwards
          startAt=rowIndex-fetchedRowCount;
        int oldCount=fetchedRowCount;
        rowBuffer.clear();
        fetchedRowCount=0;
        // The window size is the fetch size, capped at the rows left before ownerId. Without
        // tables it is unlimited. A jump farther than one window fetches a single row.
        int n=getFetchSize();
        int m=rowSource.ownerId-cursorPosition;
        if(n>m)
          n=m;
        if(tables==null)
          n=Integer.MAX_VALUE;
        else if(startAt>n||startAt+n<0)
          n=1;
        if(rowIndex==0)
          startAt+=rowSource.hash;
				if (rowSource instanceof CachedResult) {
          CachedResult resultHolder2=(CachedResult)rowSource;
          if(startAt!=0)
            CursorUtil.executeNestedLoop(startAt, tables, columnDefs, cacheContext, resultHolder2, rowSource.ownerId, options);
          CursorUtil.fetchRows(tables, columnDefs, rowBuffer, cacheContext, resultHolder2, n, resultHolder2.blocks!=null && rowSource.cache==null && cursorPosition==0, options);
				}
        else {
          ChildResultSlot iResult=(ChildResultSlot)rowSource;
          if(startAt!=0)
            CursorUtil.drainLoop(startAt, tables, iResult.types, iResult.cursor, rowSource.cache, options);
          CursorUtil.fetchRowsSimple(tables, columnDefs, rowBuffer, cacheContext, iResult, n, iResult.reader!=null && rowSource.cache==null && cursorPosition==0, options);
        }
        fetchedRowCount=rowBuffer.size();
        // Fetching fewer rows than requested means the end was reached, so the total row count is
        // recorded.
        if (fetchedRowCount<n) { // reached the end of the source
          if(fetchState==FETCH_END && oldCount==0 && step>0)
            cursorPosition-=step;
          cachedRowCount=(step<=1) ? (cursorPosition+fetchedRowCount) : getRowCount(true);
          fetchState=FETCH_END;
        }
        else if(n==0) {
          cachedRowCount=cursorPosition;
          fetchState=FETCH_MORE;
        }
        else
          fetchState=FETCH_UNKNOWN;
        if(fetchedRowCount<1) { // no rows fetched
          // With no rows, the cursor lands before the first row when moving back, or after the
          // last row otherwise.
          if(step<0) {
            rowIndex=-1;
            cursorPosition=-1;
          }
          else {
            rowIndex=0;
            cursorPosition=cachedRowCount;
          }
          currentRow=null;
          return false;
        }
        else {
          if (tables.length==1 && tables[0] instanceof AbstractResultSet) {
            ResultStore cursor=((AbstractResultSet)tables[0]).getCursor();
            if(cursor.getWarning()!=null) {
              SQLWarning sqlWarning=cursor.getWarning();
              // Warning code 786694 stays on this result set; other warnings go to the statement.
              if(statement!=null && sqlWarning.getErrorCode()!=786694)
                ((BaseStatement)statement).addWarning(sqlWarning);
              else
                addWarning(sqlWarning);
              cursor.reset();//至此，为方便后面的处理，而将warning转移至当前对象。
            }
          }
          // The refilled window starts at the current row.
          rowIndex=0;
        }
      }
    }
    currentRow=(Object[])rowBuffer.get(rowIndex);
    return true;
  }

  /**
   * The row id lives in the row's trailing BoundValue. The result is null for rows without one. A
   * null row means the cursor is on the insert row or on no row.
   */
  private Object getCurrentRowId() throws SQLException {
		try {
      return ((BoundValue)currentRow[currentRow.length - 1]).value;
    }
    catch(NullPointerException e) {
      if(rowIndex == Integer.MIN_VALUE)
        throw ExceptionFactory.create("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.", 139264);
      else
        throw ExceptionFactory.create("Please move the cursor to a data row first.", 139264);
    }
    catch(ClassCastException e){
      return null;
    }
  }

  /**
   * Drops references without releasing them, so a later close() skips the table and subquery
   * release.
   */
  protected void clearState() {
    tables=null;
    sourceStatements=null;
    rowSource=null;
    fetchedRowCount=-1;
  }
}
