/*
 * Implements the shared part of a JDBC Connection over file-based tables, leaving file lookup,
 * cursor opening and most metadata lists to subclasses through abstract hooks. Transaction state
 * lives in txManager, which commit, rollback, the savepoint methods and the isolation setters act
 * through, mostly under the connection's own lock. Each statement the connection creates is
 * recorded in the statements list, so that commit can call closeIfKeepCurrent on it and close can
 * close it. Parsed queries run through executeStatements, which gets a handle per statement from
 * getResultSetFor, dispatches on each statement's opCode and collects the results. Table names
 * become paths through buildTablePath and a bounded cache in getCachedFile, while catalog listing
 * walks the owner directory recursively.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.ParamSet;
import com.valsalia.eval.ValueUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.AlterSpec;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.SavepointFactory;
import com.valsalia.util.PatternMatcher;
import com.valsalia.util.ResultSorter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Relies on members inherited from AbstractConnection: fileOptions, closed, listener and
 * connections, along with checkNotClosed and doTransaction.
 */
public abstract class BaseConnection extends AbstractConnection implements Connection{

	/**
	 * Counters indexed by fileOptions.type and shared by every instance of this class;
	 * executeStatements raises them when lockEnabled is set and throws limitedFunction once one
	 * passes its limit. Nothing in this class lowers them.
	 */
	private static int[] operationCount=new int[SQLState.Driver_Infos.length];
	/**
	 * Transaction state of this connection.
	 */
	protected RecordList txManager;
	/**
	 * Created once per connection in the constructor and used only by parse.
	 */
	private SqlParser parser;
	/**
	 * Built lazily by getMetaData and dropped by close; being transient, it is left out of any
	 * serialized form.
	 */
	private transient DatabaseMetaData metaData = null;

	// the warnings chain
	private SQLWarning warnings = null;

	/**
	 * Guards only the warnings chain. It is separate from the connection's own monitor, so
	 * addWarning and getWarnings do not wait behind a synchronized method such as
	 * executeStatements.
	 */
	private Object warningLock = new Object();
	/**
	 * Null until getTypeMap first creates an empty map; setTypeMap can store null again, and the
	 * next getTypeMap then replaces it.
	 */
	private Map typeMap = null;

	/**
	 * In memory mode this holds Statement objects directly, and WeakReferences to them otherwise.
	 * Every reader must unwrap entries with the same fileOptions.isMemory() test. In the weak case the
	 * referent can be null once the statement has been collected.
	 */
	private ObjectList statements = new ObjectList(100);


	/**
	 * One-slot array reused by every insert in executeStatements: it carries the caller's extra
	 * value into buildInsertResult, and a ResultSet left in it afterwards is appended to the
	 * results. It is only touched inside the synchronized executeStatements.
	 */
	private Object[] procResultHolder = new Object[1];
	/**
	 * Maps the path built by buildTablePath to the AbstractFile that locateFile returned for it;
	 * getCachedFile refreshes and bounds it.
	 */
	private ObjectHashTable pathCache = new ObjectHashTable();
	protected FileOptions getFileOptions(){
		return fileOptions;
	}

	 
	/**
	 * Returns the file options' tmpDir; after finalize has set fileOptions to null the dereference
	 * throws and the empty string is returned instead.
	 */
	public String toString(){
	    try{
	      return this.fileOptions.tmpDir;
	    }catch(NullPointerException e){
	      return "";
	    }
	}
	/**
	 * Sorts the inherited connections list into groups by table: for each live DataSource2 it
	 * finds or creates the ResultHandleImpl in list whose delegate is the very same table object,
	 * compared with ==, and adds the source to that group's resources. Groups already in list are
	 * reused, so calling again with the same list adds to them. Holding the connections lock keeps
	 * the list from changing during the walk.
	 */
	public void groupHandles(Vector list){
		synchronized(connections){
			for (int i=0;i<connections.size();i++){
				DataSource2 source=(DataSource2)connections.get(i);
				if(source == null)
					continue;
				AbstractTable2 c2;
				//skip handles which are already shut down
				try{
					c2=source.getTable();
				}catch(SQLException e){
					continue;  
				}
				ResultHandleImpl group=null;
				// Scans every group without stopping, so if list holds two groups for one table
				// the later one is used.
				for (int z=0;z<list.size();z++){
					ResultHandleImpl temp=(ResultHandleImpl)list.get(z);
					if(c2 == temp.delegate)
						group = temp;
				}
				if(group == null){
					group = new ResultHandleImpl(c2);
					list.addElement(group);
				}
				group.resources.addElement(source);
			}
		}
	}
	/**
	 * Get an updatable row set for the specified table.
	 *
	 * @return an AbstractRowSet for specified table and snapshot(-Id)
	 */
	public AbstractRowSet getUpdatableTable(int sqlType,final ColumnMeta qualifiedName,final int snapshotId,int sensitivity,final boolean bufferUpdate) throws SQLException{
		// Arguments go on in getTable's order, so sqlType acts as the statement kind and
		// sensitivity as the concurrency.
		AbstractTable3 delegate = getTable(sqlType,qualifiedName,snapshotId,sensitivity,bufferUpdate);
		if (delegate instanceof AbstractRowSet){
			return (AbstractRowSet)delegate;
		}
		// The cursor just opened is closed before the exception; otherwise it would stay open with
		// no caller holding it.
		StatementSupport.closeCursor(delegate,-1);
		throw SQLState.SQLException("Got an readonly table but wish to get an updatable table "+
				qualifiedName.getTable(),147456);
	}

	/**
	 * Get a table cursor, reusing the transaction's cursor where one exists.
	 * 
	 * @return row set for specified table with specified snapshot.
	 */
	/**
	 * What getTable counts before it opens a table: no file of this release holds anything it
	 * counts, so it counts none and the asked concurrency stands.
	 */
	private int activeCount() {
		return 0;
	}

	/**
	 * Opens a cursor on a table's file for one statement. With TRANSACTION_NONE every call opens a
	 * fresh cursor. Under any other level it first asks txManager for a DataSource2 already opened
	 * in this transaction for the same table and file and, if there is one, opens a row set on it,
	 * so later statements of the transaction work on the same source. A newly opened row set is
	 * handed to doTransaction with code 300 in both branches.
	 */
	protected AbstractTable3 getTable(int resultSetType,final ColumnMeta tableRef,final int snapshotId,
			int resultSetConcurrency, final boolean bufferUpdate) throws SQLException{		
		AbstractTable3 table;
		if(activeCount() > 0)
			resultSetConcurrency=1;
		// Resolved through the path cache, so repeated statements on one table do not call
		// locateFile each time while the file exists.
		final AbstractFile srcFile = getCachedFile(tableRef);
		if(txManager.isolationLevel == Connection.TRANSACTION_NONE){
			table = openTableCursor(txManager, srcFile, tableRef,snapshotId,resultSetConcurrency,bufferUpdate);		
			if(table instanceof AbstractRowSet){				
				final DataSource2 ds=((AbstractRowSet)table).context;
				doTransaction(300,ds);
			}
		}else{
			// A null result means the transaction holds no source for this table yet.
			DataSource2 ds=txManager.findStatement(tableRef,srcFile);
			if(ds == null){
				table = openTableCursor(txManager, srcFile, tableRef,snapshotId,resultSetConcurrency, bufferUpdate);
				if(table instanceof AbstractRowSet){
					final AbstractRowSet rowSet=(AbstractRowSet)table;
					final DataSource2 dds=rowSet.context;
					doTransaction(300, dds);
					// The codes are those getResultSetFor maps to insert (69), select (70), update
					// (71) and delete (72). Cursors for insert, update and delete are always kept
					// in the transaction; a select cursor is kept only under SERIALIZABLE, and any
					// other code returns the cursor without keeping it. Example: a select under
					// REPEATABLE_READ returns at once, and the next select on that table opens a
					// new cursor.
					switch(resultSetType){
					case 69:
					case 71:
					case 72:
						break;
					case 70:
						if(txManager.isolationLevel != Connection.TRANSACTION_SERIALIZABLE){
							return table;
						}
						break;
					default:
						return table;
					}
					//keep the cursor in the transaction
					rowSet.context.reset();
					txManager.addCursor(rowSet.context);
				}
			}else{
				// No doTransaction call is made here; only a newly opened row set is reported with
				// code 300.
				table = openRowSet(ds,tableRef.getTable(),snapshotId,resultSetConcurrency,bufferUpdate);
			}
		}
		return table;
	}
	/**
	 * Create a table handler that fits the transaction isolation level.
	 */
	public static ScrollableResult createTableHandler(
			final RecordList txManager, final String catalog, 
			final ColumnMeta tableRef, int resultSetConcurrency, final FileOptions options) {
		ScrollableResult handler;
		// A null txManager counts as TRANSACTION_NONE. READ_COMMITTED gets Table,
		// REPEATABLE_READ and SERIALIZABLE get FilteredCursor, and everything else,
		// READ_UNCOMMITTED included, gets ScrollableResult.
		final int isolation = txManager == null ? Connection.TRANSACTION_NONE : txManager.isolationLevel;			
		switch(isolation){
		case Connection.TRANSACTION_READ_COMMITTED:
			return new Table(txManager, catalog, tableRef, resultSetConcurrency, options);
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			handler = new FilteredCursor(txManager, catalog, tableRef, resultSetConcurrency, options);
			break;
		default:
			handler = new ScrollableResult(txManager, catalog, tableRef, resultSetConcurrency, options);
		}
		return handler;
	}
	/**
	 * Index cursors follow the same isolation mapping: RowStore for READ_COMMITTED, FilteredResult
	 * for REPEATABLE_READ and SERIALIZABLE, CursorResultSet for everything else, with a null
	 * txManager counting as TRANSACTION_NONE.
	 */
	public static CursorResultSet createIndexHandler(
			final RecordList txManager, final String catalog, 
			final ColumnMeta tableRef, int resultSetConcurrency, final FileOptions options) {
		CursorResultSet handler;
		final int isolation = txManager == null ? Connection.TRANSACTION_NONE : txManager.isolationLevel;
		switch(isolation){
		case Connection.TRANSACTION_READ_COMMITTED:
			handler = new RowStore(txManager, catalog, tableRef, resultSetConcurrency, options);
			break;			
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			handler = new FilteredResult(txManager, catalog, tableRef, resultSetConcurrency, options);
			break;
		default:
			handler = new CursorResultSet(txManager, catalog, tableRef, resultSetConcurrency, options);
		}
		return handler;
	}
	public static DbTable createRowHandler(
			final RecordList txManager, final String catalog, 
			final ColumnMeta tableRef, int resultSetConcurrency, final FileOptions options) {
		DbTable handler;
		// Same mapping as createTableHandler: KeyFactory, FilteredKeyFactory, or DbTable.
		final int isolation = txManager == null ? Connection.TRANSACTION_NONE : txManager.isolationLevel;
		switch(isolation){
		case Connection.TRANSACTION_READ_COMMITTED:
			handler = new KeyFactory(txManager, catalog, tableRef, resultSetConcurrency, options);
			break;			
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			handler = new FilteredKeyFactory(txManager, catalog, tableRef, resultSetConcurrency, options);
			break;
		default:
			handler = new DbTable(txManager, catalog, tableRef, resultSetConcurrency, options);
		}
		return handler;
	}
	protected abstract AbstractTable3 openTableCursor(RecordList txManager,final AbstractFile srcFile,final ColumnMeta tableRef,
			final int queryId,final int sensitivity,final boolean bufferUpdate) throws SQLException;
	protected abstract AbstractRowSet openRowSet(DataSource2 ds,String catalog,int queryId,int sensitivity,final boolean bufferUpdate) throws SQLException;

	/**
	 * Looks up an open StatementContext by its id, scanning from the newest registration backwards
	 * so the latest statement with a given id wins. Entries are unwrapped as the statements field
	 * requires; a cleared weak reference yields null, which fails the instanceof test and is
	 * skipped. Returns null when nothing matches.
	 */
	public StatementContext findStatement(int queryId){
	    synchronized(statements){
	      for (int i=statements.size()-1;i >= 0;i--){
	        Statement st;
	        if(this.fileOptions.isMemory()){
	          st=(Statement)statements.get(i);
	        }else{
	          st= (Statement)((WeakReference)statements.get(i)).get();
	        }
	        if(st instanceof StatementContext){
	        	final StatementContext ps=(StatementContext)st;
	          if(ps.getId() == queryId){
	            return ps;
	          }
	        }
	      }
	    	return null;
	    }
	}

	/**
	 * Adjusts the FileOptions before anything else uses them, then builds the parser from them.
	 */
	protected BaseConnection(final FileOptions options,final Properties info,final ConnectionInfo locationInfo) throws SQLException{
		super(options,info, locationInfo);
		// Raises both timeouts to at least 30000 in memory mode with a 4096 page size, changing
		// the caller's options object itself. Example: an idleTimeout of 5000 becomes 30000, while
		// 45000 is left alone.
		if(options.isMemory() && options.pageSize == 4096){
		  if(options.idleTimeout <30000){
		    options.idleTimeout=30000;
		  }
		  if(options.delayedCloseMillis <30000){
		    options.delayedCloseMillis=30000;
		  }
		}

		this.parser=new SqlParser(options);
		if (options.type == 10){
			this.parser.engine.maxDepth=5;
		}
	}

	public CallableStatement prepareCall(final String sql) throws SQLException{
		return prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Holdability defaults to txManager.fetchMode, which setHoldability writes, so statements made
	 * later follow the last holdability set.
	 */
	public CallableStatement prepareCall(final String sql,final int resultSetType,final int resultSetConcurrency) throws SQLException{
		return prepareCall(sql,resultSetType,resultSetConcurrency,this.txManager.fetchMode);
	}


	public CallableStatement prepareCall(final String sql,final int resultSetType,final int resultSetConcurrency,final int resultSetHoldability) throws SQLException{
		// A closed connection fails before anything is built; the new statement is registered so
		// that commit and close can reach it.
		checkNotClosed();
		final RemoteCallableStatement st=new RemoteCallableStatement(this,sql,resultSetType,resultSetConcurrency,resultSetHoldability);
		registerStatement(st);
		return st;
	}


	protected StatementMetaData unsupportedProcedure(final String catalog,final String schema,final String sql) throws SQLException{
		throw SQLState.SQLException("Stored procedure hasn't been supported.",40960);
	}
	public String nativeSQL(String sql) throws SQLException{
		return sql;
	}

	/**
	 * Does nothing when the flag already matches. Otherwise pending work is committed under the
	 * old mode before the switch.
	 */
	public void setAutoCommit(final boolean flag) throws SQLException{
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit != flag){
				this.commit();
				this.txManager.autoCommit=flag;
				//manual commit needs a transaction isolation level
				if(!flag && this.txManager.isolationLevel == Connection.TRANSACTION_NONE){
					// setIsolationLevel with TRANSACTION_NONE forces autoCommit back to true, so
					// manual commit cannot stay with NONE; READ_UNCOMMITTED is chosen instead.
					setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
				}
			}

		}
	}

	public boolean getAutoCommit() throws SQLException{
		synchronized(this){
			this.checkNotClosed();
			return this.txManager.autoCommit;
		}
	}

	/**
	 * Commits txManager under the connection lock, then calls closeIfKeepCurrent on every
	 * statement still registered, newest first, even when the commit itself failed. Failures are
	 * not thrown at once: each later SQLException gets the earlier one as its next exception, so
	 * the thrown exception is the last failure and its chain reaches back to the commit error.
	 * Warnings are cleared on every call, even when an exception follows.
	 */
	public void commit() throws SQLException{
		SQLException sqle=null;
		synchronized(this){
			this.checkNotClosed();
			try{
				this.txManager.commit();
			}catch(final SQLException e){
				sqle=e;
			}
		}
		// The statement loop runs after the connection lock is released, under the statements lock
		// only.
		synchronized(this.statements){
			for (int i=this.statements.size()-1;i >= 0;i--){
				final StatementContext st;
				// Entries are unwrapped by storage mode; a collected statement gives null and is
				// skipped below.
				if(this.fileOptions.isMemory()){
					st=(StatementContext)this.statements.get(i);
				}else{
					st=(StatementContext)((WeakReference)this.statements.get(i)).get();
				}
				if(st != null){
					try{
						st.closeIfKeepCurrent();
					}catch(final SQLException e){
						e.setNextException(sqle);
						sqle=e;
					}
				}
			}
			clearWarnings();
		}
		if(sqle != null){
			throw sqle;
		}
	}

	/**
	 * Rolls back txManager only; unlike commit it leaves registered statements and warnings
	 * untouched. The exception is rethrown after the lock is released.
	 */
	public void rollback() throws SQLException{
		SQLException sqle=null;
		synchronized(this){
			this.checkNotClosed();
			try{
				this.txManager.rollback();
			}catch(final SQLException e){
				sqle=e;
			}

		}
		if(sqle != null){
			throw sqle;
		}
	}
	/**
	 * Serves the savepoint rollback statement of executeStatements: a null name rolls back the
	 * whole transaction, an empty one is rejected, and a named one rolls back to that savepoint,
	 * which needs autoCommit off.
	 */
	protected void setSavepointByName(final String cmd) throws SQLException{
		if(cmd == null){
			this.rollback();
			return;
		}
		if(cmd.length() == 0){
			throw SQLState.SQLException("savepoint name is null",270337);
		}
		SQLException sqle=null;
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit){
				throw SQLState.SQLException("connection is autocommit",139299);
			}
			try{
				this.txManager.rollbackToSavepoint(cmd);
			}catch(final SQLException e){
				sqle=e;
			}
		}
		if(sqle != null){
			throw sqle;
		}
	}
	/**
	 * Releases a savepoint by name; null and empty names are both rejected, and autoCommit must be
	 * off.
	 */
	protected void releaseSavepointByName(final String cmd) throws SQLException{
		if(cmd == null || cmd.length() == 0){
			throw SQLState.SQLException("savepoint name is null",270337);
		}

		SQLException sqle=null;
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit){
				throw SQLState.SQLException("connection is autocommit",139299);
			}

			try{
				this.txManager.releaseSavepoint(cmd);
			}catch(final SQLException e){
				sqle=e;
			}

		}
		if(sqle != null){
			throw sqle;
		}
	}
	/**
	 * Creates an unnamed savepoint by passing null to createSavepoint; only allowed with
	 * autoCommit off.
	 */
	protected TransactionSavepoint newSavepoint() throws SQLException{		
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit){
				throw SQLState.SQLException("connection is autocommit",139299);
			}
			return this.txManager.createSavepoint(null);
		}
	}
	/**
	 * Creates a named savepoint; the name check runs before the lock and the closed check.
	 */
	protected TransactionSavepoint newNamedSavepoint(final String name) throws SQLException{
		if(name == null || name.length() == 0){
			throw SQLState.SQLException("savepoint name is null",270337);
		}
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit){
				throw SQLState.SQLException("connection is autocommit",139299);
			}			
			return this.txManager.createSavepoint(name);			
		}
	}

	/**
	 * Closes at most once: the closed flag is tested without the lock and again under it, so only
	 * the first of two racing threads gets past.
	 */
	public void close() throws SQLException{
		if(this.closed){
			return;
		}else{
			synchronized(this){
				if(this.closed){
					return;
				}else{
					this.closed=true;
				}
				SQLException sqle=null;
				try{
					// Any open transaction is rolled back, and txManager's resources are released
					// in the finally even when the rollback fails.
					this.txManager.rollback();
				}catch(final SQLException e){				
					sqle=e;
				}finally{
					this.txManager.releaseResources();
				}				
				try{
					synchronized(this.statements){
		
						// The index is re-read from the list size after each pass, so the loop
						// ends only when the list is empty, whatever closing a statement does to
						// the list.
						for (int i=this.statements.size()-1;i >= 0;i=this.statements.size()-1){
							final Statement st;
							if(this.fileOptions.isMemory()){
								st=(Statement)this.statements.get(i);
							}else{
								st=(Statement)((WeakReference)this.statements.get(i)).get();
							}
							// The entry is removed before close is called, so if that close calls
							// unregisterStatement it finds nothing left to remove.
							this.statements.remove(i);
							if(st != null){
								try{
									st.close();
								}catch(final SQLException oce){
									// Failures are chained as in commit, starting from any
									// rollback failure.
									oce.setNextException(sqle);
									sqle=oce;
								}
							}
						}
					}
				}finally{
					// Runs whether or not closing statements threw: warnings and cached metadata
					// are dropped, a registered listener gets code 201, and only then is the
					// collected exception thrown.
					clearWarnings();
					metaData=null;							
					if(listener != null)
						doTransaction(201,this);					
					if(sqle != null){
						throw sqle;
					}

				}
			}
		}
	}

	/**
	 * Closes the connection if still open, discarding any failure, then drops references to the
	 * statement list, options and transaction state; after this toString returns the empty string.
	 */
	protected void finalize(){
		try{
			this.close();
		}catch(final SQLException sqle){
		}
		this.statements=null;
		this.fileOptions = null;
		this.txManager = null;
	}

	public boolean isClosed() throws SQLException{
		return closed;
	}

	/**
	 * Built once and cached until close; later calls return the same object.
	 */
	public DatabaseMetaData getMetaData() throws SQLException{
		checkNotClosed();
		if(this.metaData == null){
			this.metaData=new DatabaseMetaDataImpl(this,fileOptions.encoding);
		}
		return this.metaData;
	}

	/**
	 * The read-only setting is kept in txManager's dirty field, which isReadOnly reads back.
	 */
	public void setReadOnly(final boolean readOnly) throws SQLException{
		synchronized(this){
			this.checkNotClosed();
			this.txManager.dirty=readOnly;
		}
	}

	public boolean isReadOnly() throws SQLException{
		synchronized(this){
			this.checkNotClosed();
			return this.txManager.dirty;
		}
	}

	/**
	 * Stored through trimQuotes, so a quoted name loses its quotes and ".", "" or a lone double
	 * quote store null. With null, buildTablePath adds no catalog prefix to table paths.
	 */
	public void setCatalog(final String tmpKey) throws SQLException{
		this.checkNotClosed();
		this.getFileOptions().tmpKey=trimQuotes(tmpKey);
	}
	public String getCatalog() throws SQLException{
		this.checkNotClosed();
		return this.getFileOptions().tmpKey;
	}
	/**
	 * Commits before checking the level, so even an invalid level ends the current transaction
	 * before the exception. Accepted levels go through setIsolationLevel, where TRANSACTION_NONE
	 * also turns autoCommit on.
	 */
	public void setTransactionIsolation(final int level) throws SQLException{
		synchronized(this){
			this.checkNotClosed();
			this.commit();
			switch(level){
			case Connection.TRANSACTION_READ_UNCOMMITTED:
			case Connection.TRANSACTION_READ_COMMITTED:
			case Connection.TRANSACTION_REPEATABLE_READ:
			case Connection.TRANSACTION_SERIALIZABLE:
			case Connection.TRANSACTION_NONE:
				setIsolationLevel(level);
				break;				
			default:
				throw	SQLState.SQLException("Connection.setTransactionIsolation"+
						"(int level) only accept" +
						" Connection.TRANSACTION_READ_UNCOMMITTED"+
						", Connection.TRANSACTION_READ_COMMITTED"+
						", Connection.TRANSACTION_REPEATABLE_READ" +
						", Connection.TRANSACTION_SERIALIZABLE" +
						", or Connection.TRANSACTION_NONE",139299);
			}
			

		}
	}
	/**
	 * Sets the level without a closed check or lock; choosing TRANSACTION_NONE also forces
	 * autoCommit to true, while other levels leave autoCommit as it was.
	 */
	protected void setIsolationLevel(int level){
		txManager.isolationLevel=level;
		if(level==Connection.TRANSACTION_NONE)
			txManager.autoCommit=true;

	}
	public int getTransactionIsolation() throws SQLException{
		synchronized(this){
			this.checkNotClosed();
			return this.txManager.isolationLevel;
		}
	}

	/**
	 * Appends to the existing chain: SQLWarning.setNextWarning walks to the chain's end, so
	 * warnings come back in the order they were added.
	 */
	public void addWarning(final SQLWarning warning){
		synchronized(this.warningLock){
			if(this.warnings == null){
				this.warnings=warning;
			}else{
				this.warnings.setNextWarning(warning);
			}
		}
	}

	public SQLWarning getWarnings() throws SQLException{
		this.checkNotClosed();
		synchronized(this.warningLock){
			return this.warnings;
		}
	}

	/**
	 * Needs no open connection, so close and commit can call it.
	 */
	public void clearWarnings() throws SQLException{
		synchronized(this.warningLock){
			this.warnings=null;
		}
	}
	protected int getDefaultResultSetType(){
		return 4;
	}
	protected int getDefaultConcurrency(){
		return 2;
	}
	protected int getDefaultFetchDirection(){
		return 4;
	}
	protected int getDefaultHoldability(){
		return 2;
	}
 

	/**
	 * Maps fileOptions.type to a row of SQLState.Driver_Infos by subtracting one from positive
	 * values: type 3 gives row 2, and both 0 and 1 give row 0.
	 */
	protected int getDriverIndex(){
		int location=this.fileOptions.type;
		if(location > 0){
			location--;
		}
		return location;
	}
	/**
	 * The name for this HXTT Connector.
	 */
	protected String getDriverName(){
		// Built from columns 0 and 3 of the Driver_Infos row chosen by getDriverIndex.
		final int meta=getDriverIndex();
		return new StringBuffer().append("HXTT ").append(SQLState.Driver_Infos[meta][0]).append(" JDBC Driver -- A Type 4 JDBC").append("3.0").append(" driver for ").append(SQLState.Driver_Infos[meta][3]) .toString();
	}
	/**
	 * Concrete connections should implement this counterpart SQL product name.
	 */
	protected abstract String getProductName();
	protected abstract ObjectList getProcedureList(final String catalog,final String procedureName, final String schemaName,
			final String[] types, final String remarks) throws SQLException;
	protected abstract ObjectList getColumnList(final String catalog,String schema,String tableName,String columnName) throws SQLException;

	protected abstract ObjectList getIndexList(final String catalog,String schemaPattern,final String tableNamePattern,String columnNamePattern) throws SQLException;
	/**
	 * Get the catalogs matching path; an empty, null or "\".\"" path matches all.
	 */
	protected ObjectList getCatalogList(String path,String schema) throws SQLException{
		// Filters getCatalogs to the rows whose name equals path, ignoring case, and returns them
		// as two-column rows whose first column is always the literal double-quoted dot.
		final ObjectList all=getCatalogs();
		final ObjectList ret=new ObjectList(all.size());
		final String abc="\".\"";
		boolean all_catalogs= path == null || path.length() == 0 || path.equalsIgnoreCase("\".\"");
		for (int i=0;i < all.size();i++){			
			final String catalog=(String)((Object[])all.get(i))[0];
			if(all_catalogs || path.equalsIgnoreCase(catalog)){
				ret.add((Object)new Object[] { abc,catalog});
			}
		}
		// When nothing matched, a single row holding the requested path is returned anyway, so the
		// result is never empty.
		if (ret.size() == 0){
			ret.add((Object)new Object[] { abc,path});
		}
		return ret;
	}
	
	/**
	 * Get the sorted list of catalogs, each as a one-element array.
	 */
	protected ObjectList getCatalogs() throws SQLException{
		// Collects catalog names under the owner directory, sorts them by name ignoring case and
		// quotes, and may put a double-quoted dot row in front.
		final ObjectList catalogs=new ObjectList(20);
		final String[] paths=getSchemaPaths();
		// With paths null every subdirectory, at any depth, becomes a catalog; with suffixes,
		// database files carrying them do, and type 2 adds directories as well.
		collectChildren(catalogs,getFileOptions().owner,null,paths);
		String user=getCurrentCatalogName();
		// Sorted on column 0 only, with the current catalog name passed on to the sorter.
		final ObjectList temp=resolveTablePathsFrom(catalogs,new int[] { 0 },user);
		// With no suffixes, or for type 2, a "\".\"" row is put before the sorted rows.
		if(paths == null || getFileOptions().type == 2 || temp.size() == 0 ){
			final ObjectList ret=new ObjectList(temp.size()+1);
			ret.add((Object)new Object[]{"\".\""});
			for (int i=0;i < temp.size();i++){
				ret.add(temp.get(i));
			}
			return ret;
		}
		return temp;
	}
	/**
	 * File suffixes of databases which are listed as catalogs, or null.
	 */
	protected String[] getSchemaPaths(){
		// Null, the default here, makes collectChildren list directories as catalogs; a subclass
		// that returns suffixes gets matching database files listed instead.
		return null;
	}
	
	/**
	 * Returns null for a null file or one that is not a directory, otherwise the entries from
	 * listChildNames.
	 */
	protected static final String[] getChildNames(final AbstractFile dir) throws SQLException{
		return (dir != null && !dir.isNotDirectory())?listChildNames(dir):null;
	}
	/**
	 * A listing failure becomes null rather than an exception, so callers must handle null as well
	 * as an empty array.
	 */
	protected static final String[] listChildNames(AbstractFile dir){
		try{
			return dir.listEntries();
		}catch(SQLException sx){
			return null;
		}
	}
	/**
	 * Walks dir depth-first, adding one single-column row per catalog found, named by its path
	 * relative to the owner with '/' between levels. Example: with ent null, an owner holding
	 * directory sales, which holds directory q1, gives rows "sales" and "sales/q1".
	 */
	private void collectChildren(final ObjectList objects,final AbstractFile dir,final String relativePath,final String[] ent) throws SQLException{
		if(dir == null){
			return;
		}
		String[] files=listChildNames(dir);
		if(files != null){
			for (int i=0;i < files.length;i++){
				final AbstractFile temp=dir.getChild(files[i]);				
				final String current;
				if(!temp.isNotDirectory()){					
					current=temp.getBaseName();
					String path=current;
					if(relativePath != null){
						path=new StringBuffer().append(relativePath).append('/').append(current).toString();
					}
					// Directories become rows only when no suffixes are given or the type is 2,
					// but they are always descended into, so files deeper down are still found.
					if(ent == null || getFileOptions().type == 2 ){
						objects.add((Object)new Object[] { path});
					}
					collectChildren(objects,temp,path,ent);//recursive
				}else{
					// A file counts only when suffixes are given, it is an uncompressed file and
					// its extension is one of them.
					if(ent != null && temp.isUncompressedFile() && temp.getExtension() != null && ArrayUtil.indexOf(ent,temp.getExtension()) >= 0){
						current=temp.getBaseName();
						String path=current;
						if(relativePath != null){
							path=new StringBuffer().append(relativePath).append('/').append(current).toString();
						}
						objects.add((Object)new Object[] { path});
					}
				}
			}

		}
	}
	/**
	 * Get the list of table types.
	 */
	protected ObjectList getTableTypes() throws SQLException{
		final ObjectList ret=new ObjectList(1);
		ret.add((Object)new Object[] { "TABLE"});
		return ret;
	}
 
	protected abstract ObjectList getTypeInfo() throws SQLException;

	protected abstract ObjectList getIndexInfo(final String catalog,final String schema,final String table,final boolean unique,final boolean approximate)  throws SQLException;

	protected abstract ObjectList getPrimaryKeys(final String catalog,final String schema,final String table) throws SQLException;

	protected abstract ObjectList getBestRowIdentifier(String catalog,String schema,String table,int scope,boolean nullable) throws SQLException;

	protected Object[] getRowIdColumns(String catalog,String schema,String table) throws SQLException{
		// Builds a best-row-identifier row for a table that has a column named _rowid_;
		// getColumnList must return exactly one row for it, otherwise null is returned.
		Object[] rowId=null;
		ObjectList columns=getColumnList(catalog,schema,table,"_rowid_");
		if(columns.size() == 1){
			final Object[] row=(Object[])columns.get(0);		
			// Entries 2 to 6 take positions 4 to 8 of the column row; in the standard getColumns
			// and getBestRowIdentifier layouts these are data type, type name, column size, buffer
			// length and decimal digits. Scope and pseudo-column kind are fixed values.
			rowId=new Object[8];
			rowId[0]=new Short((short)DatabaseMetaData.bestRowTemporary);
			rowId[1]="_rowid_";
			rowId[2]=row[4];
			rowId[3]=row[5];
			rowId[4]=row[6];
			rowId[5]=row[7];
			rowId[6]=row[8];
			rowId[7]=new Short((short)DatabaseMetaData.bestRowPseudo);		
		}

		return rowId;
	}	
	protected abstract ObjectList getColumnPrivileges(final String catalog,final String schema,final String table) throws SQLException;

	protected abstract ObjectList getTablePrivileges(final String catalog,final String schema,final String table) throws SQLException;
	protected abstract ObjectList getExportedKeys(final String catalog,final String schema,final String table) throws SQLException;
	protected abstract ObjectList getImportedKeys(final String catalog,final String schema,final String table) throws SQLException;
	protected abstract  ObjectList getCrossReference(final String PrimCatalog,  final String PrimSchema,  final String PrimTable,  final String FrgnCatalog,final String FrgnSchema,  final String FrgnTable) throws SQLException;

	protected abstract ObjectList getVersionColumns(final String catalog,final String schema,final String table,int[] intStorage) throws SQLException;

	protected ObjectList getUdts(String string,String string1,String string2) throws SQLException{
		return new ObjectList(0);
	}

	protected ObjectList getSuperTables(String string,String string1,String string2,String string3) throws SQLException{
		return new ObjectList(0);
	}

	/**
	 * Sort metadata rows by the given columns, compared case-insensitively without quotes.
	 *
	 * @param list List of rows. Each row is expressed as an Object[] array.
	 * @param column_nums Columns to order by. Each element is the index of the corresponding column in Object[].
	 * @return the input list, ordered.
	 */
	protected static final ObjectList resolveTablePathsFrom(ObjectList list,final int[] column_nums,final String user) throws SQLException{
		// Lists of zero or one row come back as they are, without sorting.
		if(list.size() <= 1){
			return list;
		}
		// Builds one key array per row, in row order: string cells are stripped of surrounding
		// quotes and upper-cased, so 'Sales' and SALES compare equal; other values are used as
		// they are.
		final ObjectList path_columns=new ObjectList(list.size());
		for (int i=0;i < list.size();i++){
			final Object[] row=(Object[])list.get(i);
			final Object[] columns=new Object[column_nums.length];
			for (int j=0;j < column_nums.length;j++){
				columns[j]=row[column_nums[j]];
				if(columns[j] instanceof String){
					columns[j]=trimQuotes((String)columns[j]).toUpperCase();
				}
			}
			path_columns.add((Object)columns);
		}

		// Every flag keeps the array default of false; ResultSorter.sort gets the rows, these
		// flags and the keys, and its result replaces list.
		boolean[] comparison_rules=new boolean[column_nums.length];
		list=ResultSorter.sort(list,comparison_rules,path_columns,user);
		return list;
	}
 
 

	public Statement createStatement() throws SQLException{
		// Defaults to forward-only and read-only; holdability then comes from txManager.fetchMode.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(final int resultSetType,final int resultSetConcurrency) throws SQLException{
		return createStatement(resultSetType,resultSetConcurrency,this.txManager.fetchMode);
	}

	public Statement createStatement(final int resultSetType,final int resultSetConcurrency,final int resultSetHoldability) throws SQLException{
		checkNotClosed();
		// Registered like every statement this connection creates, so commit and close reach it.
		final StatementContext ret=new StatementContext(this,resultSetType,resultSetConcurrency,resultSetHoldability);
		registerStatement(ret);
		return ret;
	}

	public PreparedStatement prepareStatement(final String stmt) throws SQLException{
		return prepareStatement(stmt,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	}

	public PreparedStatement prepareStatement(final String sql,int resultSetType,final int resultSetConcurrency) throws SQLException{
		return prepareStatement(sql,resultSetType,resultSetConcurrency,this.txManager.fetchMode);
	}

	public PreparedStatement prepareStatement(final String sql,int resultSetType,final int resultSetConcurrency,final int resultSetHoldability) throws SQLException{
		// The plain overloads pass Boolean.TRUE as the key object.
		return prepareStatementInternal(sql,resultSetType,resultSetConcurrency,resultSetHoldability,Boolean.TRUE);
	}
	/**
	 * Common path for all prepareStatement forms: key is Boolean.TRUE, null, or the column index
	 * or column name array, handed unchanged to RemoteParamStatement.
	 */
	private PreparedStatement prepareStatementInternal(final String sql,int resultSetType,final int resultSetConcurrency,final int resultSetHoldability,final Object key) throws SQLException{
		checkNotClosed();
		final RemoteParamStatement ret=new RemoteParamStatement(this,sql,resultSetType,resultSetConcurrency,resultSetHoldability,key);
		registerStatement(ret);
		return ret;
	}

	/**
	 * Retrieves the Map object associated with this Connection object, creating an empty one on first use.
	 */
	public Map getTypeMap() throws SQLException{
		if(this.typeMap == null){
			this.typeMap=new HashMap(0);
		}
		return this.typeMap;
	}

	/**
	 * Installs the given TypeMap object as the type map for this Connection object.
	 *
	 * @param map a TypeMap object to be associated with this Connection object
	 */
	public void setTypeMap(final Map map) throws SQLException{
		this.typeMap=map;
	}


	public String getCurrentCatalogName() {
		return this.fileOptions.encoding;
	}

	/**
	 * The page size also serves as the block size with which createDatabase opens new database
	 * files.
	 */
	protected int getMaxBlockSize(){
		return getFileOptions().pageSize;
	}

	protected void setWriteMode(final boolean writeMode){
		this.fileOptions.writeMode=writeMode;
	}
	/**
	 * Memory mode keeps a strong reference, so a registered statement stays reachable until it is
	 * unregistered or the connection closes; otherwise only a WeakReference is kept and an
	 * unclosed statement can be collected.
	 */
	private void registerStatement(final Statement st){
		if(this.fileOptions.isMemory()){
			synchronized(this.statements){
				this.statements.add(st);
			}
		}else{
			final WeakReference ref=new WeakReference(st);
			synchronized(this.statements){
				this.statements.add(ref);
			}
		}
	}
	/**
	 * Memory mode removes the statement object itself. Otherwise the newest entry whose referent
	 * is the same object is removed; cleared references stay in the list until close empties it.
	 */
	protected void unregisterStatement(Statement st){
		synchronized(this.statements){
			if(this.fileOptions.isMemory()){
				this.statements.remove(st);
				return;
			}
			for (int i=this.statements.size()-1;i >= 0;i--){
				if(((WeakReference)this.statements.get(i)).get() == st){
					this.statements.remove(i);
					return;
				}
			}
		}
	}
	/**
	 * Get the result handle for the specified statement of a query, creating it on first use.
	 */
	protected final ResourceHolder getResultSetFor(final StatementContext source,final ParamSet args,final PreparedQuery logicQuery,final int queryId) throws SQLException{
		// Builds the handle for statement queryId of logicQuery on first use and caches it in
		// logicQuery.handles, so running the same prepared query again reuses it. A statement
		// whose opCode is not one of 69 to 72 leaves the slot null and gets null back.
		if(logicQuery.handles[queryId] == null){
			CacheListener state;
			// A select needs an ExecutionState, which buildSelect takes; every other kind gets a
			// plain CacheListener.
			if(logicQuery.statements[queryId].opCode == 70){
				state=new ExecutionState(source,args);
			}else{
				state=new CacheListener(source,args);					
			}
			try{
				switch(logicQuery.statements[queryId].opCode){				
				case 69:
					logicQuery.handles[queryId]=StatementSupport.buildInsert(logicQuery.released,(InsertRequest)logicQuery.statements[queryId],state,source.getFetchSize(),getFileOptions());
					break;
				case 70:
					// The read-only flag passed to buildSelect is true unless the statement asked
					// for CONCUR_UPDATABLE.
					logicQuery.handles[queryId]=StatementSupport
						.buildSelect(0,null,(QueryPlan)logicQuery.statements[queryId],(ExecutionState)state,source.getFetchSize(),
								source.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE,getFileOptions());
					break;
				case 71:					
					logicQuery.handles[queryId]=StatementSupport.buildUpdate((GroupedOperand)logicQuery.statements[queryId],
							state,source.getFetchSize(),getFileOptions());
					break;
				case 72:
					logicQuery.handles[queryId]=StatementSupport.buildDelete((DeleteRequest)logicQuery.statements[queryId],state,source.getFetchSize(),getFileOptions());
					break;
				default:
					break;
				}
			}catch(SQLException se){
				// The state is released and the slot stays null, so the next run tries to build
				// the handle again.
				state.release(-1);
				throw se;
			}
		}else if(logicQuery.handles[queryId] instanceof BufferedRows){
			final BufferedRows rows=(BufferedRows)logicQuery.handles[queryId];
			// A cached insert buffer without a source has ValueUtil.resolveValues run over its row
			// values before each reuse, with the connection's cache mode and encoding.
			if(rows.source == null && rows.rowValues != null){
				ValueUtil.resolveValues(rows.rowValues,rows.extraValues,getFileOptions().cacheMode,fileOptions.encoding);
			}
		}
		return logicQuery.handles[queryId];
	}
	/**
	 * Runs every statement of a parsed query in order under the connection lock and appends
	 * results to result. mode 70 is the executeQuery path and 71 the executeUpdate path, as the
	 * error messages show, and it limits which statements may run. Data statements get their
	 * handles from getResultSetFor; schema and transaction statements call the connection's own
	 * methods, many committing first. Exceptions other than SQLException are wrapped in one.
	 */
	protected synchronized void executeStatements(final ObjectList result,final StatementContext ctx,final int mode,
			final PreparedQuery task,final ParamSet params,final Object extra) throws SQLException{
		try{
			if(task.statements.length > 0){
				// With a listener present, the query's own isolation level is applied and the
				// listener gets 202 before the first statement and 203 after the last; an
				// exception between them skips the 203 call.
				if(this.listener != null){
					this.setIsolationLevel(task.getIsolation());
					this.listener.doTransaction(202,this);
				}
				for (int i=0;i < task.statements.length;i++){
				  final ExpressionBase queryStmt=task.statements[i];
					//executeQuery and executeUpdate only accept their own statement kinds
					switch(mode){
					// executeQuery accepts only selects (70), comments (190) and procedure calls
					// (184); executeUpdate rejects only selects. A rejected statement stops the
					// run, but earlier statements of the list have already run.
					case 70:
						if(queryStmt.opCode != 70
								&& queryStmt.opCode != 190 &&
								queryStmt.opCode != 184){
							throw SQLState.SQLException("Error: Please use executeUpdate, not executeQuery",155648);
						}
						break;
					case 71:
						if(queryStmt.opCode == 70){
							throw SQLState.SQLException("Error: Please use executeQuery, not executeUpdate",155648);
						}
						break;
					default:
						break;
					}
					// Null for statements other than insert, select, update and delete.
					final ResourceHolder handle=getResultSetFor(ctx,params,task,i);					 
					switch(queryStmt.opCode){
					case 2:
					    result.add(ValueConverter.box(
							this.createCatalog(((NamedFlag)queryStmt).flag != null,
									((NamedFlag)queryStmt).name
						    )));
					    break;
					case 3:
					    final CreateIndex createIndex=(CreateIndex)queryStmt;
					    result.add(ValueConverter.box(this.createIndex(
							    createIndex.ifNotExists!=null,
							    createIndex.table,
							    createIndex.value,
							    createIndex.src!=null,
							    createIndex.requiredFields
						    )));
					    break;
					case 4:
					    final QueryTask createTable=(QueryTask)queryStmt;
					    result.add(ValueConverter.box(this.createObject(createTable.unique!=null,createTable.target,createTable.name,createTable.sqlOptions)));
					    break;
					case 5:
					    {
					    final TypedValue ti=(TypedValue)queryStmt;
					    InputStream in=null;
					    // The stream comes from evaluating the bound descriptor; a value that is
					    // not an InputStream leaves in null.
					    if(ti.descriptor != null){
					    	final com.valsalia.expression.Variable fe=ti.descriptor;
					    	fe.bind(params);
					    	Object temp=fe.evaluate(getFileOptions().cacheMode,getCurrentCatalogName());
					    	if(temp instanceof InputStream){
					    		in=(InputStream)temp;
					    	}					    		 
					    }
					    result.add(ValueConverter.box(
							this.setStream(ti.flag != null,
								new ColumnMeta(ti.label2),in )
							)
						);
					    break;
					    }
					// This case and the other schema-changing cases that call commit end the
					// current transaction before making the change.
					case 6:
						commit();
					    result.add(ValueConverter.box(
						this.setFlagValue(((NamedFlagExpr)queryStmt).flag != null,
							new ColumnMeta(((NamedFlagExpr)queryStmt).name)
						    )));
					    break;
					case 7:
					    result.add(ValueConverter.box(
							SequenceManager.alterSequence(this,
									((AlterSequence)queryStmt).sequenceName,
									((AlterSequence)queryStmt).options)
								));
					    break;
					case 8:
					    result.add(ValueConverter.box(
							SequenceManager.createSequence(this,
									((SequenceOptions)queryStmt).ifExists != null,
									((SequenceOptions)queryStmt).name,
									((SequenceOptions)queryStmt).settings)
								));
					    break;
					case 9:
					    result.add(ValueConverter.box(
							SequenceManager.dropSequence(this,
									((FlagRowSet)queryStmt).flag != null,
									((FlagRowSet)queryStmt).rowSource)
								));
					    break;
					// With lockEnabled, each insert adds 1 to the per-type counter and fails once
					// it exceeds 503.
					case 69:
						if(getFileOptions().lockEnabled){
							BaseConnection.operationCount[this.fileOptions.type]++;
							if(BaseConnection.operationCount[this.fileOptions.type] > 503){
							    throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[getDriverIndex()][0]+" "+ getProductName());
							}
						}						
						// extra reaches buildInsertResult through the holder, and only when
						// non-null; a ResultSet left in the holder afterwards is added as a second
						// result for this statement.
						this.procResultHolder[0]=extra;
						result.add(ValueConverter.box(StatementSupport.buildInsertResult( task.released,(BufferedRows)handle,extra==null?null:this.procResultHolder,getFileOptions())));
						if(this.procResultHolder[0] instanceof ResultSet){
							result.add(this.procResultHolder[0]);
						}
						break;
					case 70:
						// Selects add 1 in memory mode and 10 otherwise, with a limit of 502.
						// Example: outside memory mode and starting at 0, the 51st select brings
						// the count to 510 and throws. The statement's maxRows is then capped by
						// type: 5000 for types 4 and 6, 100 for 12 and 14, 1000 for the rest.
						if(getFileOptions().lockEnabled){
							if(fileOptions.isMemory()){
								BaseConnection.operationCount[this.fileOptions.type]++;
							}else{
								BaseConnection.operationCount[this.fileOptions.type]+=10;
							}
							if(BaseConnection.operationCount[this.fileOptions.type] > 502){
							    throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[getDriverIndex()][0]+" "+ getProductName());
							}						
							switch(this.fileOptions.type){
							case 4:
							case 6:
								ctx.maxRows=5000;
								break;
							case 12:
							case 14:
								ctx.maxRows=100;
								break;
								default:
									ctx.maxRows=1000;
									break;
							}
						}
						// The select result is added as it is, not boxed like the update counts.
						result.add(
							StatementSupport.buildSelectResult( task.released,(ResultHandle)handle,false,getFileOptions()));
						break;
					case 71:
						// Updates add 1 with a limit of 504; deletes below are not counted.
						if(getFileOptions().lockEnabled){
							BaseConnection.operationCount[this.fileOptions.type]++;
							if(BaseConnection.operationCount[this.fileOptions.type] > 504){
							    throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[getDriverIndex()][0]+" "+ getProductName());
							}							
						}											
						result.add(ValueConverter.box(
							StatementSupport.buildUpdateResult( task.released,(CachedRow)handle,this.fileOptions.writeMode, getFileOptions())));
						break;
					case 72:						
						result.add(ValueConverter.box(
							StatementSupport.buildDeleteResult( task.released,(ColumnSource)handle,this.fileOptions.writeMode, getFileOptions())));
						break;
					case 73:
						result.add(ValueConverter.box(StatementSupport.buildBatchResult(ctx,params,
						(RecordSetSource)queryStmt
							,getFileOptions())));
					    break;
					case 74:
						commit();
					    result.add(ValueConverter.box(
						this.setFlagValue(((TypedValue2)queryStmt).flag != null,
							((TypedValue2)queryStmt).value
						    )));
					    break;
					case 75: 
						commit();
					    result.add(ValueConverter.box(
						this.setMarker(((ParameterExpression)queryStmt).flag != null,
							((ParameterExpression)queryStmt).literal
						    )));
					    break;
					case 76:
						commit();
					    result.add(ValueConverter.box(
						this.setExpression(((BooleanExpression)queryStmt).enabledFlag != null,
							((BooleanExpression)queryStmt).key
						    )));
					    break;
					case 82:
						result.add(ValueConverter.box(
									StatementSupport.buildDropResult((DistinctExpr)queryStmt,ctx,getFileOptions().cacheMode,fileOptions.encoding)));
						break;
					case 116:
						commit();
					    result.add(ValueConverter.box(this.alterTable(((AlterStatement)queryStmt).target,((AlterStatement)queryStmt).context)));  
					    break;
					case 143:
						commit();
					    final ListExpression drop=(ListExpression)queryStmt;
					    result.add(ValueConverter.box(this.dropObject(
							    drop.sourceKey,
							    drop.items
						    )));
					    break;
					case 167:
						{
						TransactionOptions atts;
						// A SetTransaction statement carries its options; any other statement of
						// this kind first switches autoCommit off, which commits pending work if
						// autoCommit was on.
						if(queryStmt instanceof SetTransaction){
							atts=((SetTransaction)queryStmt).options;
						}else{
							setAutoCommit(false);
							atts=((TypedExpression)queryStmt).expression;
						}
						if(atts != null){
							//-80298029 marks an unchanged isolation level
							if(atts.isolationLevel != -80298029){
								// setTransactionIsolation commits once more before changing the
								// level.
								setTransactionIsolation(atts.isolationLevel);
							}
							if(atts.accessMode != null){
								setReadOnly(atts.accessMode);
							}
						}
					    result.add(ValueConverter.box(1));
					    break;
						}
					case 177:
						commit();
					    result.add(ValueConverter.box(1));
						break;
					// Rolls back to the named savepoint, or the whole transaction when the text is
					// null.
					case 178:
						setSavepointByName(((KeywordToken)queryStmt).sqlText);
						result.add(ValueConverter.box(1));
						break;
					// A LiteralToken creates a named savepoint; any other statement of this kind
					// releases one by name.
					case 180:
						if (queryStmt instanceof LiteralToken){
							this.newNamedSavepoint(((LiteralToken)queryStmt).text);
						}else{
							this.releaseSavepointByName(((TextValue)queryStmt).text);
						}
						result.add(ValueConverter.box(1));
						break;
					case 182:
						result.add(ValueConverter.box(
							StatementSupport.buildViewResult(((SourceExpression)queryStmt).source,true,ctx)));
						break;
					case 183:
						result.add(ValueConverter.box(
							StatementSupport.buildViewResult(((SingleOperandExpr)queryStmt).operand,false,ctx)));
						break;
					case 184:
					    // Only a RemoteCallableStatement may run a procedure, and executeParameter
					    // adds its own results.
					    if (ctx instanceof RemoteCallableStatement){
						((RemoteCallableStatement)ctx).executeParameter(result,(FunctionExpression)queryStmt,mode);
						break;
					    }
						throw SQLState.SQLException("Stored procedure can be only used in CallableStatement",
							270337);
					case 188:
						result.add(ValueConverter.box(
							StatementSupport.buildShowResult((KeyedRowSet)queryStmt,ctx,getFileOptions().cacheMode,fileOptions.encoding)));
						break;
					// Outside executeQuery a comment adds no result at all, so the result list is
					// then shorter than the statement list.
					case 190:
						//a comment statement returns its text as a one-row result set
						if(mode == 70){
							final ObjectList rows=new ObjectList(1);
							rows.add((Object)new Object[]{queryStmt.label});
							final ColumnDef[] columns={new ColumnDef(null,0,"COMMENT",12,1,
									ValueUtil.displaySize(queryStmt.label,getFileOptions().cacheMode),0,0,fileOptions.encoding)};
							final MemoryResultSet comment=new MemoryResultSet(columns,rows,fileOptions.encoding);
							comment.setStatement(ctx);
							result.add(comment);
						}
						break;
					// Any opCode not listed ends the run with an exception, after earlier
					// statements have already run.
					default:
						throw SQLState.SQLException("Inner error: an unsupported sql type: "+mode+
								" for "+task.getIsolation(),40960);
					}
				}
				if(this.listener != null){
					this.listener.doTransaction(203,this);
				}
				// The autocommit commit runs once, after the whole list, and only for levels other
				// than TRANSACTION_NONE.
				if(this.txManager.isolationLevel !=Connection.TRANSACTION_NONE && this.txManager.autoCommit){
					this.commit();
				}

			}

		}catch(final SQLException ex){
			throw ex;
		}catch(final Exception e){
			// Runtime failures, such as a ClassCastException from one of the statement casts
			// above, come back as an SQLException with the cause attached.
			throw  SQLState.SQLException(null,e, 393216);
		}

	}
	protected abstract int selectRows(final boolean table,final ColumnMeta qualifiedName,final ObjectList orderBy,int[][] whereExpressions) throws SQLException;
	protected abstract int setStream(final boolean source,final ColumnMeta options,final InputStream in) throws SQLException;

	protected abstract int setFlagValue(final boolean object,final ColumnMeta qualifiedName) throws SQLException;

	protected abstract int setMarker(final boolean source,final ColumnMeta qualifiedName) throws SQLException;

	protected abstract int setExpression(final boolean create,final ColumnMeta obj) throws SQLException;

	protected abstract int alterTable(final ColumnMeta obj,final AlterSpec column) throws SQLException;
	protected abstract int createIndex(final boolean unique,final ColumnMeta idxName,final String tableFileName,final boolean requiredFiedls,final IndexDefinition[] ref) throws SQLException;
	protected abstract int createObject(final boolean ifNotExists,final ColumnMeta obj,final String token,final ObjectList values) throws SQLException;

	protected abstract int dropObject(final ColumnMeta name,final ObjectList fields) throws SQLException;

	/**
	 * Trim quotes surrounding a filename.
	 *
	 * @param s Input String.
	 * @return String not surrounded by any quotes, or null for ".", "" and "\"".
	 */
	protected static final String trimQuotes(String s){
		// Strips one matching pair of single or double quotes per pass while the string is longer
		// than two characters. Example: "'db'" loses both pairs and becomes db, the two-character
		// "" is kept as it is, and a value opening with ' and closing with " keeps both because
		// they differ.
		while(s != null && s.length() > 2 && ((s.charAt(0) == '\'' && s.charAt(s.length()-1) == '\'') || (s.charAt(0) == '"' && s.charAt(s.length()-1) == '"'))){
			s=s.substring(1,s.length()-1);
		}
		return (".".equals(s) || "".equals(s) || "\"".equals(s))?null:s;
	}
	/**
	 * Deletes a database file below the owner directory. The name must have an archive suffix,
	 * checked on the raw text before quotes are trimmed, and the owner's matchesPath must accept
	 * the resolved file. Returns 1 after the delete and 0 for a missing file with ifExists set;
	 * every other outcome throws.
	 */
	protected int dropDatabase(boolean ifExists,final String fileName) throws SQLException{
		if (!AbstractFile.isArchive(fileName)){
			throw SQLState.SQLException("Refuse to drop database "+fileName+ " since it has not compressed file suffix.",249856);
		}
		final String catalog=trimQuotes(fileName);
		if(catalog != null && catalog.length() > 0){
			final AbstractFile file=this.getFileOptions().owner.getChild(catalog);		
			if( !this.getFileOptions().owner.matchesPath(file)){
				//falls through to the invalid name error
			}else if(!file.exists()){
				if(ifExists){
					return 0;
				}
				throw SQLState.SQLException("Failed to drop database "+file+" because it doesn't exist.",249856);

			}else if(!file.isNotDirectory()){
				throw SQLState.SQLException("Failed to drop database "+file+" because it is a directory, not a file.",249856);
			}else{
				file.delete();
				return 1;
			}
		}
		throw SQLState.SQLException("Failed to drop database "+catalog+" since it is an invalid database name.",249856);
	}
	/**
	 * Creates a new database file below the owner from the bytes of in, with the same suffix and
	 * matchesPath checks as dropDatabase. An existing file gives 0 with ifExists set and an error
	 * otherwise; a null stream is rejected.
	 */
	protected int createDatabase(boolean ifExists,final String fileName,final InputStream in) throws SQLException{
		if (!AbstractFile.isArchive(fileName)){
			throw SQLState.SQLException("Refuse to create database "+fileName+ " since it has not compressed file suffix.",249856);
		}
		final String catalog=trimQuotes(fileName);
		if(catalog != null && catalog.length() > 0){
			
			final AbstractFile file= this.getFileOptions().owner.getChild(catalog);
			if(!this.getFileOptions().owner.matchesPath(file)){
				//falls through to the invalid name error
			}else if(file.exists()){
				if(ifExists){
					return 0;
				}
				throw SQLState.SQLException("Failed to create database "+catalog+ " since it exists.",249856);
			}else if(in == null){
				throw SQLState.SQLException("Can not create database "+catalog+" for null inputstream.",393216);
			}else{
				try{
					// Missing parent directories are created first. Any failure in this block, the
					// directory error included, is caught below and reported as the general create
					// failure.
					final AbstractFile parent=file.getParentFile();
					if(!parent.exists() && !parent.createParents()){
						throw SQLState.SQLException("Failed to create directory "+parent,393216);
					}
					// The whole stream is written from offset 0, and the file is released in the
					// finally even if writing fails.
					final AbstractDataFile bf=FileFactory.open(file,1,getMaxBlockSize(),getFileOptions());
					try{
						bf.writeStream(0L,in);
					}finally{
						bf.release();
					}
					return 1;
				}catch(Exception ioe){
					throw SQLState.SQLException("Failed to create database "+catalog+".",249856);
				}
			}
		}
		
		throw SQLState.SQLException("Failed to create database "+catalog+" since it is an invalid database name.",249856);
	}
	/**
	 * Creates a catalog directory, with any missing parents, below the owner. Unlike the database
	 * methods there is no suffix check; an existing entry gives 0 with ifExists set.
	 */
	protected int createCatalog(boolean ifExists,final String fileName) throws SQLException{
		final String catalog=trimQuotes(fileName);
		if(catalog != null && catalog.length() > 0){
			
			final AbstractFile dir=this.getFileOptions().owner.getChild(catalog);
			if(!this.getFileOptions().owner.matchesPath(dir)){
				//falls through to the invalid name error
			}else if(dir.exists()){
				if(ifExists){
					return 0;
				}
				throw SQLState.SQLException("Failed to create catalog "+catalog+ " since it exists.",249856);
			}else if(dir.createParents()){
				return 1;
			}else{
				throw SQLState.SQLException("Failed to create catalog "+catalog+".",249856);
			}
		}
		throw SQLState.SQLException("Failed to create catalog "+catalog+" since it is an invalid catalog name.",249856);
	}

	/**
	 * Get the named child of parent, or parent itself for an empty name.
	 */
	protected static final AbstractFile resolveChild(final AbstractFile parent,final String name) throws SQLException{
		return name == null || name.length() <=0?parent:parent.getChild(name);
	}

	protected static final AbstractFile resolveTablePath(final BaseConnection driver,final AbstractFile parent,
			final ColumnMeta tableRef,final String fileExtension,final boolean resolveCaseSensitively) throws SQLException{
		// Finds the file for a table below parent from the path that buildTablePath makes.
		final String relativePath=buildTablePath(driver,tableRef);
		final AbstractFile abstractTable;
		if(resolveCaseSensitively){
			//a table name with a dot already carries its extension
			if(tableRef.getTable().indexOf('.') > 0){
				// Example: a table named orders.dat is taken as that exact child, while orders
				// goes through resolveFile with fileExtension. A dot at position 0 does not count.
				abstractTable=parent.getChild(relativePath);
			}else{
				abstractTable=parent.resolveFile(relativePath,fileExtension);
			}
		}else{
			// Case-insensitive resolution always goes through resolveFile, even when the name has
			// a dot.
			abstractTable=parent.resolveFile(relativePath,fileExtension);
		}
		return abstractTable;
	}

	/**
	 * Joins catalog, schema and table with '/', leaving out null parts, then prefixes the
	 * connection's current catalog unless indexOfProtocol finds a protocol in the path. Example:
	 * current catalog data, a reference with catalog sales, no schema and table t gives
	 * data/sales/t.
	 */
	private static final String buildTablePath(BaseConnection driver, final ColumnMeta tableRef) throws SQLException{
		final StringBuffer buf=new StringBuffer(64);
		if(tableRef.getCatalog() != null){
			buf.append(tableRef.getCatalog());
			buf.append('/');
		}
		if(tableRef.getSchema() != null){
			buf.append(tableRef.getSchema());
			buf.append('/');
		}
		buf.append(tableRef.getTable());
		String absolutePath=buf.toString();
		
		//prefix the current catalog unless the path has a protocol
		if (driver.getCatalog() != null && AbstractFile.indexOfProtocol(absolutePath)==-1){
			buf.insert(0,'/');
			buf.insert(0,driver.getCatalog());
			absolutePath=buf.toString();
		}

		return absolutePath;
	}
	/**
	 * Returns the file for a table, consulting pathCache first. A cached file is checked with
	 * exists() on every call; a missing or vanished one is located again and the new answer
	 * replaces the entry even if it does not exist either, so a missing table is looked up on each
	 * call.
	 */
	protected AbstractFile getCachedFile(final ColumnMeta tableRef) throws SQLException {
		final String relativePath=buildTablePath(this,tableRef);
		AbstractFile ret;
		synchronized(pathCache){
			ret= (AbstractFile)pathCache.get(relativePath);
			if(ret == null || !ret.exists()){
				ret=locateFile(tableRef);
				// The cache is emptied whole when it holds more than 300 entries, right before the
				// new one goes in, so it never holds more than 301.
				if(this.pathCache.size() > 300){
					this.pathCache.clear();
				}
				this.pathCache.put(relativePath,ret);
			}
		}
		return ret;
	}
	protected abstract AbstractFile locateFile(final ColumnMeta tableRef) throws SQLException;

	/**
	 * Both standard holdability values are accepted; the value becomes txManager.fetchMode, the
	 * default holdability of statements created afterwards. No closed check is made.
	 */
	public void setHoldability(int holdability) throws SQLException{
			if(holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT &&
				holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT){				
				throw	SQLState.SQLException("Connection.setHoldability"+
						"(int holdability) only accept" +
						" ResultSet.HOLD_CURSORS_OVER_COMMIT",
						139299);				
			}
			this.txManager.fetchMode=holdability;
	}

	public int getHoldability() throws SQLException{
			return this.txManager.fetchMode;
	}
	public Savepoint setSavepoint() throws SQLException{
		synchronized(this){
			final TransactionSavepoint save=this.newSavepoint();
			// The transaction savepoint is wrapped in a JDBC Savepoint that carries its id and
			// name.
			return SavepointFactory.create(save.getId(),save.getName());					
		}		
	}


	public Savepoint setSavepoint(String name) throws SQLException{
		synchronized(this){
			final TransactionSavepoint save=this.newNamedSavepoint(name);
			return SavepointFactory.create(save.getId(),save.getName());					
		}
	}



	/**
	 * Rolls back to the savepoint found by its name; a null savepoint and autoCommit mode are
	 * rejected.
	 */
	public void rollback(Savepoint savepoint) throws SQLException{
		if(savepoint == null){
			throw SQLState.SQLException("savepoint is null",139299);
		}
		
		SQLException sqle=null;
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit){
				throw SQLState.SQLException("connection is autocommit",139299);
			}
			try{
				this.txManager.rollbackToSavepoint(savepoint.getSavepointName());
			}catch(final SQLException e){
				sqle=e;
			}
		}
		if(sqle != null){
			throw sqle;
		}
			
	}

	
	public void releaseSavepoint(Savepoint savepoint) throws SQLException{
		if(savepoint == null){
			throw SQLState.SQLException("savepoint is null",139299);
		}
		SQLException sqle=null;
		synchronized(this){
			this.checkNotClosed();
			if(this.txManager.autoCommit){
				throw SQLState.SQLException("connection is autocommit",139299);
			}			
			try{
				this.txManager.releaseSavepoint(savepoint.getSavepointName());
			}catch(final SQLException e){
				sqle=e;
			}
		}
		if(sqle != null){				
			throw sqle;
		}		
	}

	
	
	/**
	 * RETURN_GENERATED_KEYS passes Boolean.TRUE as the key and any other value passes null.
	 */
	public PreparedStatement prepareStatement(final String sql,final int autoGeneratedKeys) throws SQLException{
		return prepareStatementInternal(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,this.txManager.fetchMode,autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null);
	}

	
	public PreparedStatement prepareStatement(final String sql,final int[] columnIndexes) throws SQLException{
		return prepareStatementInternal(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,this.txManager.fetchMode,columnIndexes);
	}

	
	public PreparedStatement prepareStatement(final String sql,final String[] columnNames) throws SQLException{
		return prepareStatementInternal(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,this.txManager.fetchMode,columnNames);
	}

	private static int checkResultSetType( final int type) throws SQLException{
		switch(type){
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return type;
		default:
			throw SQLState.SQLException("Invalid resultSet type: " + type, 139299);
		}
	}
	private static int checkResultSetConcurrency(final int type ) throws SQLException{
		switch(type){
		case  ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return type;
		default:
			throw SQLState.SQLException("Invalid resultSet concurrency: " + type, 139299);
		}
	}
	/**
	 * With no modes given, a path naming an uncompressed file is rejected.
	 */
	public static void initDatabase(FileOptions options)throws SQLException{
		initDatabaseFile(options, null);
	}
		/**
		 * Resolve the database path of options into its owner file.
		 * A String[] of suffixes accepts a database file with one of them;
		 * an Object[] receives the file's suffix while its parent becomes the owner.
		 */
		public static void initDatabaseFile(FileOptions options, Object modes) throws SQLException {
			// Sets options.owner: an empty or null path gives a FileDataSource with no file, a
			// directory path is used as it is, and a file path is accepted or rejected according
			// to modes.
			final String path = options.path;
			if (path != null && path.length() > 0) {
				AbstractFile f = FileFactory.getFile(path, options);
				if (f.isNotDirectory()) {
					if (f.isUncompressedFile()) {
						if (modes == null)
							throw SQLState.SQLException(path + " isn't a database directory path!", 188416);
						// Example: with modes {"db"} a path to x.db is kept as the owner, while
						// x.txt is rejected.
						if (modes instanceof String[]) {
							if (f.getExtension() == null || ArrayUtil.indexOf((String[])modes, f.getExtension()) < 0) {
								throw SQLState.SQLException(path + " isn't a database file with correct suffix!", 188416);
							}
						} else {
							((Object[])modes)[0] = f.getExtension();
							// With an Object[] the extension is handed back through element 0 and
							// the containing directory becomes the owner.
							f = f.getParentFile();
						}
					}else if(f.isNotDirectory()){
						// Any other non-directory, one that is not an uncompressed file, is
						// rejected here.
						throw SQLState.SQLException(path + " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.", 
								188416);
					}
				}
			    options.owner = f;
			} else {
				options.owner = new FileDataSource(null, options);
			}
		}


	/**
	 * Match a filename against a name pattern.
	 *
	 * @param s Name of the file to match, as a String.
	 * @param pattern A String that may contain special wildcard characters; null, empty or "%" matches everything.
	 * @return True if the string was matched, false otherwise.
	 */
	protected static boolean matchesPattern(String s, String pattern){

		// Null, empty and a lone % match everything; otherwise both sides are upper-cased, so
		// matching ignores case.
		if(pattern == null || pattern.length() == 0 || (pattern.length() ==1 && pattern.charAt(0) =='%')){
			return true;
		}else{
			return PatternMatcher.matches(s.toUpperCase(),pattern.toUpperCase());
		}
	}


	/**
	 * Internal helper method
	 */
	protected static final void fillTableIndexes(int id,ObjectList targetList,BaseConnection conn,AbstractFile abstractTable,String catalog,String schema,String tableName,String mainColumnName) throws SQLException{
		// Opens the table with no transaction and closes the cursor in the finally after its
		// column details are added to targetList.
		AbstractTable3 table =conn.openTableCursor(null,abstractTable,new ColumnMeta(catalog,schema,tableName,null),6,0,false);
		try{
			AbstractTable3.addColumnInfo(id,targetList,table,catalog,schema,mainColumnName);
		}finally{
			StatementSupport.closeCursor(table,-1);
		}
	}
	/**
	 * Build the index metadata list of a table file.
	 */
	protected static final ObjectList getTableIndexInfo(int returningType,boolean columnPrivateOnly,BaseConnection conn,AbstractFile abstractTable,String catalog,String schema,String tableName) throws SQLException{
	    	ObjectList rs;
		// Files that are not uncompressed give an empty list without opening anything.
		if(!abstractTable.isUncompressedFile()){
			
			return new ObjectList();
		}
		AbstractTable3 table =conn.openTableCursor(null,abstractTable,new ColumnMeta(catalog,schema,tableName,null),6,0,true);
		try{
			// Only result kinds 3 and 4 are built; any other value throws, and the finally still
			// closes the cursor.
			switch(returningType){
			case 3:
			case 4:
				rs=table.createResult(returningType,columnPrivateOnly,conn.getCurrentCatalogName());
				break;
			default:
				throw SQLState.SQLException("Internal Error in getTableIndexInfo: "+returningType,270337);
			}
		}finally{
			StatementSupport.closeCursor(table,-1);
		}
		return rs;
	}
	
	protected CacheSlot parse(final String sql) throws SQLException{
	    // SQLExceptions pass through unchanged; other exceptions become a parse error without
	    // their cause, while Errors are attached as the cause.
	    try{
			// The parser is shared by the connection, so parse and the run of the parser
			// must stay under one lock, or a concurrent parse could replace the input.
			synchronized(this.parser){
	    	this.parser.parse(sql);
				return (CacheSlot)this.parser.runParser().value;
			}
	    }catch(SQLException e){
		throw e;
	    }catch(Exception e){
			throw SQLState.SQLException("Can't parse "+sql+"!",270337);
	    }catch(Error e){
			throw SQLState.SQLException("Can't parse "+sql+"!",e,270337);
	    }
	}

	// The JDBC 4 methods of Connection, on what the connection holds.
	private final Properties clientInfo = new Properties();
	/**
	 * Only stored by setNetworkTimeout and returned by getNetworkTimeout; the executor given with
	 * it is not kept.
	 */
	private int networkTimeout;

	public java.sql.Clob createClob() throws SQLException{
		checkNotClosed();
		// An empty Clob in the connection's encoding.
		return new com.valsalia.global.StringClob("", getFileOptions().encoding);
	}
	public java.sql.Blob createBlob() throws SQLException{
		checkNotClosed();
		// An empty SerialBlob, which holds its bytes in memory.
		return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
	}
	public java.sql.NClob createNClob() throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB values are not supported");
	}
	public java.sql.SQLXML createSQLXML() throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}
	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("ARRAY values are not supported");
	}
	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("STRUCT values are not supported");
	}
	/** The files are local: a connection is valid while it is open. */
	public boolean isValid(int timeout) throws SQLException{
		if(timeout < 0)
			throw SQLState.SQLException("Invalid timeout: "+timeout,139264);
		return !isClosed();
	}
	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException{
		// A null value removes the name, since Properties cannot store null values.
		if(value == null)
			clientInfo.remove(name);
		else
			clientInfo.setProperty(name, value);
	}
	public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException{
		// Replaces all client info; a null argument just clears it.
		clientInfo.clear();
		if(properties != null)
			clientInfo.putAll(properties);
	}
	public String getClientInfo(String name) throws SQLException{
		return clientInfo.getProperty(name);
	}
	public Properties getClientInfo() throws SQLException{
		// Returns a copy, so changes the caller makes do not reach the connection.
		Properties copy = new Properties();
		copy.putAll(clientInfo);
		return copy;
	}
	/** The schema is given with each table name; there is no current schema to set. */
	public void setSchema(String schema) throws SQLException{
		checkNotClosed();
	}
	public String getSchema() throws SQLException{
		checkNotClosed();
		return null;
	}
	public void abort(java.util.concurrent.Executor executor) throws SQLException{
		// The executor must be non-null but is not used: the connection is closed on the calling
		// thread.
		if(executor == null)
			throw SQLState.SQLException("No executor to abort with",139264);
		close();
	}
	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException{
		checkNotClosed();
		// Negative values are rejected; zero is accepted and stored.
		if(milliseconds < 0)
			throw SQLState.SQLException("Invalid timeout: "+milliseconds,139264);
		networkTimeout = milliseconds;
	}
	public int getNetworkTimeout() throws SQLException{
		checkNotClosed();
		return networkTimeout;
	}
	public <T> T unwrap(Class<T> iface) throws SQLException{
		// Only this object itself is ever returned; there is no wrapped delegate.
		if(iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for "+iface.getName(),139264);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return iface.isInstance(this);
	}
}
