/*
 * Presents a remote database session as a JDBC Connection by forwarding each operation to a
 * RemoteProtocol object and caching connection settings locally. Setters compare the new value
 * with the cached one and call the protocol only when it changed, and getters answer from the
 * cache without a round trip. Every statement it creates is registered through a weak reference in
 * openStatements, so onClose can close any that are still reachable before closing the protocol.
 * The protected ObjectList hooks at the end feed the metadata layer of the base class, each by
 * passing its arguments to one protocol call.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.sql.DorlafenConnectionBase;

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
import java.util.Vector;

/**
 * This class is a remote connection.
 */

public class RemoteConnection2 extends DorlafenConnectionBase implements Connection {
	private RemoteProtocol remote;
	/**
	 * Response timeout, kept separate from config.lockTimeout; applyTimeout sets it 200 above the
	 * lock timeout.
	 */
	protected int timeout=1000;
	private boolean autoCommit=true;
	private transient DatabaseMetaData metaData=null;
	private boolean readOnly=false;
	private String catalog=null;
	private int transactionIsolation=TRANSACTION_READ_UNCOMMITTED;
	private Map typeMap=null;
	private static final int defaultBufferSize=96;
	/**
	 * Holds WeakReference wrappers rather than statements, so a statement the caller drops can
	 * still be collected; onClose skips references that have been cleared. All access is
	 * synchronized on this list.
	 */
	private ObjectList openStatements=new ObjectList(10);
	/**
	 * Cached only; the create and prepare overloads below pass CLOSE_CURSORS_AT_COMMIT explicitly
	 * and do not read this field.
	 */
	private int holdability=ResultSet.CLOSE_CURSORS_AT_COMMIT;

	public RemoteConnection2(RemoteProtocol remote,ConnectionProperties config,EventTarget parent) throws SQLException {
		super(config,parent);
		this.remote = remote;
	}
    
    
    public void collectItems(Vector v) {
		
	}

  /**
   * Stores the lock timeout and derives the response timeout from it.
   */
  private void applyTimeout(int newTimeoutValue) {
    // Example: applyTimeout(1000) stores 1000 as the lock timeout and sets timeout to 1200,
    // leaving a margin above the lock wait.
    config.lockTimeout=newTimeoutValue;
    timeout=newTimeoutValue+200;
  }
  
  public CallableStatement prepareCall(String sql) throws SQLException {
    // Defaults to a forward-only, read-only cursor; the three-argument overload adds
    // close-at-commit holdability.
    return prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return prepareCall(sql, resultSetType, resultSetConcurrency,ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkNotClosed();
    // The protocol builds the statement and gets this connection as its owner.
    CallableStatement s = remote.prepareCall(this,sql, resultSetType, resultSetConcurrency,resultSetHoldability);
     
    
    // Registered so that onClose can close it if the caller never does.
    trackStatement(s);
    return s;
  }

  public String nativeSQL(String sql) throws SQLException {
    return sql;
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // The closed check runs only on a real change, so setting the current value on a closed
    // connection does not throw.
    if (this.autoCommit!=autoCommit){
      checkNotClosed();
      this.autoCommit=autoCommit;
      remote.setAutoCommit(autoCommit);
    }
  }

  public boolean getAutoCommit() throws SQLException {
    return autoCommit;
  }

  public void commit() throws SQLException {
    // Commit is done entirely by this one protocol call; no local state changes, so it needs no
    // closed check of its own.
    remote.closeStatement();
  }

  public void rollback() throws SQLException {
    remote.clearCursorOption();
  }

  protected void onClose() throws SQLException {
    SQLException result=null;
    int i;
    synchronized(openStatements){
      // Walks from the end so that removeAt(i) never shifts an entry that has not been visited
      // yet.
      for(i=openStatements.size()-1;i>=0;i--){
        Statement st=(Statement)((WeakReference)openStatements.get(i)).get();
        openStatements.removeAt(i);
        if (st!=null){
          // A failed close does not stop the loop; each new exception takes the previous one as
          // its next, so the one thrown first comes from the earliest tracked statement and the
          // rest are chained behind it.
          try{st.close();}catch(SQLException e){e.setNextException(result);result=e;}
        }
      }
    }
    // The protocol is closed after the statements, and before any statement error is rethrown, so
    // a failing statement cannot keep it open.
    remote.close();
    if (parent!=null){
      // Passes event code 201 and this connection to the base class's handler, only when a parent
      // target exists.
      handleEvent(201,this);
    }
    if (result!=null){
      throw result;
    }
  }
  
  protected void finalize(){
    try{
      // Any SQLException from close is discarded here, because finalize has no caller to report
      // to.
      close();
    }catch(SQLException e){
    }
    this.metaData=null;
    this.openStatements=null;
    this.remote=null;
  }

  public boolean isClosed() throws SQLException {
    boolean result=super.isClosed();
    if (!result){
      // The base flag may still say open after the protocol has dropped; in that case close() is
      // run so the local side catches up before true is returned.
      result=remote.isClosed();
      if (result){
        close();
      }
    }
    return result;
  }
  
  public DatabaseMetaData getMetaData() throws SQLException {
    checkNotClosed();
    if(this.metaData==null){
      // Built on first request and cached; later calls return the same object, and it gets
      // config.charSet as its second argument.
      this.metaData=new RemoteDatabaseMetaData2(this,config.charSet);
    }
    return this.metaData;
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    if (this.readOnly!=readOnly){
      this.readOnly=readOnly;
      remote.setReadOnly(readOnly);
    }
  }

  public boolean isReadOnly() throws SQLException {
    return this.readOnly;
  }

  public void setCatalog(String catalog) throws SQLException {
    // Compares references, not string contents, so an equal but distinct string still goes to the
    // protocol.
    if (this.catalog!=catalog){
      checkNotClosed();
      this.catalog=catalog;
      remote.setCatalog(catalog);
    }
  }

  public String getCatalog() throws SQLException {
    return this.catalog;
  }

  public void setTransactionIsolation(int level) throws SQLException {
    if (this.transactionIsolation!=level){
      this.transactionIsolation=level;
      // The level is forwarded and cached only when it differs from the stored value;
      // getTransactionIsolation returns the cache.
      remote.setHoldability(level);
    }
  }

  public int getTransactionIsolation() throws SQLException {
    return this.transactionIsolation;
  }

  public SQLWarning getWarnings() throws SQLException {
    return remote.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    remote.clearWarnings();
  }

  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
  }

  public Statement createStatement(int resultSetType , int resultSetConcurrency ) throws SQLException {
    return createStatement(resultSetType , resultSetConcurrency ,ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public Statement createStatement(int resultSetType , int resultSetConcurrency , int resultSetHoldability) throws SQLException {
    checkNotClosed();
    Statement statement=remote.createStatement(this,resultSetType,resultSetConcurrency,resultSetHoldability);
    
    trackStatement(statement);
    return statement;
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return prepareStatement(sql,resultSetType,resultSetConcurrency,ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return prepareStatementInternal(sql,resultSetType,resultSetConcurrency,resultSetHoldability,null);
  }
  
  private PreparedStatement prepareStatementInternal(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability,Object state) throws SQLException {
    checkNotClosed();
    PreparedStatement statement=remote.prepareStatement(this,sql,resultSetType,resultSetConcurrency,resultSetHoldability,state);
    
    trackStatement(statement);
    return statement;
  }
  
  public Map getTypeMap() throws SQLException {
    if (this.typeMap==null){
      // Created lazily, so a map set to null by setTypeMap comes back as a new empty map on the
      // next get.
      typeMap=new HashMap(0);
    }
    return this.typeMap;
  }

  public void setTypeMap(Map map) throws SQLException {
    this.typeMap=map;
  }

  protected String getDatabaseName(){
    return config.charSet;
  }
  private void trackStatement(Statement st){
    synchronized(openStatements){
      // Wrapped so this list does not keep the statement reachable on its own.
      WeakReference r=new WeakReference(st);
      openStatements.add(r);
    }
  }
  protected void untrackStatement(Statement st){
    synchronized(openStatements){
      openStatements.remove(st);
    }
  }
  public void setHoldability(int holdability) throws SQLException {
    // Any value other than the two holdability constants is rejected with error code 139299 before
    // any state changes.
    if (holdability!=ResultSet.HOLD_CURSORS_OVER_COMMIT&&holdability!=ResultSet.CLOSE_CURSORS_AT_COMMIT){
      throw SqlErrors.createSqlException("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT",139299);
    }
    if (this.holdability!=holdability){
      this.holdability=holdability;
      remote.setTransactionIsolation(holdability);
    }
  }
  public int getHoldability() throws SQLException {
    return this.holdability;
  }
  public Savepoint setSavepoint() throws SQLException {
    Object[] o=remote.fetchTypeInfo();
    // The protocol answers with an Object array: element 0 is an int array whose first entry is
    // the savepoint id, and element 1 is the name string; both go to createSavepoint.
    return createSavepoint(((int[])o[0])[0],(String)o[1]);
  }
  public Savepoint setSavepoint(String name) throws SQLException {
    Object[] o=remote.fetchMetadata(name);
    return createSavepoint(((int[])o[0])[0],(String)o[1]);
  }
  public void rollback(Savepoint savepoint) throws SQLException {
    // A null savepoint is refused before anything is sent, with the same error code as the
    // holdability check.
    if(savepoint==null){
      throw SqlErrors.createSqlException("savepoint is null", 139299);
    }
    remote.setCursorOption(savepoint.getSavepointId(),savepoint.getSavepointName());
  }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    if(savepoint==null){
      throw SqlErrors.createSqlException("savepoint is null", 139299);
    }
    remote.setOptionValue(savepoint.getSavepointId(),savepoint.getSavepointName());
  }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    // Generated-key requests travel as the extra state argument: Boolean.TRUE for
    // RETURN_GENERATED_KEYS, otherwise null.
    return prepareStatementInternal(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT,(autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS)?Boolean.TRUE:null);
  }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    // The column index or column name array itself is the state argument, so the protocol tells
    // the two requests apart by the type of that array.
    return prepareStatementInternal(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT,columnIndexes);
  }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return prepareStatementInternal(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT,columnNames);
  }
  
  protected String getProductName() {
    
		try {
			// Both product name and version come from remote.getSchema(); when that call fails,
			// the fixed text below is returned instead of an exception.
			return this.remote.getSchema();
		} catch (SQLException e) {
			
			return "Sample Remote JDBC package";
		}
	}
	protected String getProductVersion() {
		try {
			return this.remote.getSchema();
		} catch (SQLException e) {
			return "Sample Remote JDBC package";
		}
	}
  
	/**
	 * Each ObjectList hook from here on passes its arguments unchanged to exactly one protocol
	 * method and returns that method's list. The pairing is fixed by these bodies, not by the
	 * method names, so check the called protocol method before changing either side.
	 */
	protected ObjectList getProcedureColumnsByArray(String catalog,
			String schemaPattern, String procedureNamePattern,
			String[] columnNamePattern) throws SQLException {
		return remote.getTables(catalog, schemaPattern, procedureNamePattern,
				columnNamePattern);
	}
	protected ObjectList getColumnPrivileges(String catalog, String schema,
			String table, String columnNamePattern) throws SQLException {
		return remote.getColumns(catalog, schema, table, columnNamePattern);

	}

	protected ObjectList getTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return remote.getColumnPrivileges(catalog, schemaPattern, tableNamePattern,
				columnNamePattern);
	}
    
	protected ObjectList getSchemasByCatalog(String catalog, String schemaPattern) throws SQLException {
		return remote.getProcedures(catalog, schemaPattern);

	}

	protected ObjectList getTypeInfo() throws SQLException {
		return remote.getTableTypes();
	}

	protected ObjectList getSuperTypes() throws SQLException {
		return remote.getCatalogs();
	}

	protected ObjectList getUDTs() throws SQLException {
		return remote.getSchemas();
	}
	

	/**
	 * The unique and approximate flags are passed through as booleans without a check.
	 */
	protected ObjectList getIndexInfo(String catalog, String schemaPattern,
			String tableNamePattern, boolean unique, boolean approximate)
			throws SQLException {
		return remote.getIndexInfo(catalog, schemaPattern, tableNamePattern,
				unique, approximate);
	}

	protected ObjectList getPrimaryKeys(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		return remote
				.getPrimaryKeys(catalog, schemaPattern, tableNamePattern);
	}
	
	protected ObjectList getIndexInfoUnique(String catalog, String schemaPattern,
			String tableNamePattern, int scope, boolean nullable)
			throws SQLException {
		// Scope and nullable are passed as given, with no range check on scope.
		return remote.getBestRowIdentifier(catalog, schemaPattern,
				tableNamePattern, scope, nullable);
	}
	
	protected ObjectList getSuperTables(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		return remote.getExportedKeys(catalog, schemaPattern,
				tableNamePattern);
	}

	
	protected ObjectList getAttributes(String catalog, String schemaPattern,
			String typeNamePattern)
			throws SQLException {
		return remote.getImportedKeys(catalog, schemaPattern, typeNamePattern);
	}
	
	protected ObjectList getFunctionColumns(String catalog, String schemaPattern,
			String functionNamePattern) throws SQLException {
		return remote.getCrossReference(catalog, schemaPattern,
				functionNamePattern);
	}
	
	protected ObjectList getExportedKeyRows(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		return remote.getProcedureColumns(catalog, schemaPattern,
				procedureNamePattern);
	}
	
	protected ObjectList getCrossReference(String catalog, String schemaPattern,
			String functionNamePattern, String typeNamePattern, String typePattern,
			String columnNamePattern) throws SQLException {
		// All six pattern strings are passed in the same order as they are received.
		return remote.getUDTs(catalog, schemaPattern, functionNamePattern,
				typeNamePattern, typePattern, columnNamePattern);
	}

	
	
	
	protected ObjectList getVersionColumns(String catalog, String schemaPattern,
			String tableNamePattern, int[] types) throws SQLException {
		// The types array is passed as received; null is not replaced.
		return remote.getVersionColumns(catalog, schemaPattern,
				tableNamePattern, types);
	}
	
	
	protected ObjectList getSuperTypesByPattern(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		return remote.getSuperTables(catalog, schemaPattern, tableNamePattern);
	}

	
	protected ObjectList getExportedKeys(String catalog, String schemaPattern,
			String primaryTableNamePattern, String foreignTableNamePattern)
			throws SQLException {
		// The primary and foreign table patterns keep their order in the protocol call.
		return remote.getAttributes(catalog, schemaPattern,
				primaryTableNamePattern, foreignTableNamePattern);
	}
}
