/*
 * Implements the java.sql.Connection contract over table files. Statements it creates are kept in
 * a registry that commit, close and findStatementById walk. Auto-commit, isolation, read-only,
 * holdability, savepoints and cached cursors live in a shared ResultContext, changed under the
 * connection lock. runOperations is the main execution path: for each compiled operation it checks
 * the call kind, builds or reuses a plan through getOrCreateCursor, then dispatches on the opcode
 * to SelectPlanner, SequenceStore or the storage hooks a subclass supplies. Table access goes
 * through getTableFile, which caches resolved files by path, and openTable, which reuses
 * transaction-cached cursors; static helpers resolve the database location and pick cursor classes
 * by isolation level.
 */
package com.valsalia.sql;

import com.valsalia.archive.ArchiveFile;
import com.valsalia.archive.ArchiveSettings;
import com.valsalia.archive.DiskFile;
import com.valsalia.archive.FileBase;
import com.valsalia.archive.MemoryFile;
import com.valsalia.buffer.PatternMatcher;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.RowData;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.EntryList;
import com.valsalia.global.IndexChangeSet;
import com.valsalia.global.LruCache;
import com.valsalia.global.ResultWrapper;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.ConfiguredConnection;
import com.valsalia.sql.common.EventTarget;
import com.valsalia.sql.common.Identifier;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.SavepointFactory;

import java.io.File;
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
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public abstract class AbstractJdbcConnection extends com.valsalia.sql.common.ConfiguredConnection implements Connection
{
  // usage counters per driver index
  private static int functionCallCounts[]=new int[SQLState.Driver_Infos.length];
  /**
   * Set once by close and never reset; checkOpen, isClosed and the client-info setters all read
   * it.
   */
  private boolean closed = false;
  /**
   * Built lazily by getMetaData and cached; close sets it back to null.
   */
  transient private DatabaseMetaData met = null;
  
  /**
   * Head of the warning chain; addWarning appends behind it through setNextWarning, and all access
   * is guarded by warningLock.
   */
  private SQLWarning warnings = null;

  /**
   * Holds autoCommit, isolation, readOnly, holdability and the cursors cached per transaction; the
   * transaction methods read and change it while synchronized on the connection.
   */
  protected ResultContext transactionState;
 
  /**
   * Separate monitor, so warnings can be added, read or cleared without taking the connection
   * lock.
   */
  private java.lang.Object warningLock = new java.lang.Object();
  private Map typeMap = null;
  
  /**
   * One parser per connection; parseSql synchronizes on it because parse and getResult are
   * separate calls on the same object.
   */
  private SqlParser parser;
  /**
   * Row limit passed to the planners and to expression evaluation; it starts at 0.
   */
  protected int maxRows=0;
  /**
   * Initial capacity 100. Entries are the Statement objects themselves when config.strongRefs is
   * set and WeakReference wrappers otherwise, so every reader must unwrap by the same flag.
   */
  private EntryList statements2 = new EntryList(100);
  private Object[]resultHolder=new Object[1];
  /**
   * Maps a path built by buildTablePath to its resolved FileBase; getTableFile trims it once it
   * holds more than 300 entries.
   */
  private LruCache tableFileCache=new LruCache();

  
  /**
   * Returns the configured URL; when config is null, as after finalize clears it, the
   * NullPointerException is caught and an empty string comes back.
   */
  public String toString(){
     try
      {
        return config.url;
    }
    catch(NullPointerException e)
      {
        return "";
      }
  }
  
 
  
  
  /**
   * Groups this connection's cursors by the PathResolver each reports, adding one CursorGroup to v
   * for each resolver not already grouped there. Groups already in v are matched by object
   * identity of the resolver, not equals, and entries whose getResolver throws are skipped.
   */
  public void collectStatements(Vector v)
  {
    CursorGroup g;
    PathResolver r;
    synchronized(statements)
      {
        for (int i = 0; i < statements.size(); i++) {
            BoundCursor entry = (BoundCursor) statements.elementAt(i);
          if(entry==null) continue;
          try{
          // Clearing g for each entry means every cursor starts unmatched; the scan below sets it
          // only when a group holds the identical resolver.
          r = entry.getResolver();
          g = null;}
          catch(java.sql.SQLException e){continue;}

          // The scan does not stop at the first match, so if v holds several groups with the same
          // resolver the last one receives the cursor.
          for (int j = 0; j < v.size(); j++) {
            CursorGroup cur = (CursorGroup) v.elementAt(j);
            if (r == cur.resolver) {
                g = cur;
            }
          }
          // No group matched: a new one is appended, so later cursors with the same resolver join
          // it.
          if (g == null) {
            g = new CursorGroup(r);
          v.addElement(g);
        }

          g.cursors.addElement(entry);
      }
    }
  }
  

  /**
   * probeTriggered latches true once checkEnvironment's probe matches; probeNeeded starts true and
   * is not cleared by the code here.
   */
  private static boolean probeTriggered,probeNeeded=true;
  
  /**
   * Opens the table through openTable and hands it back only if it supports updates. A read-only
   * result is closed first, so its source is released before the exception is raised.
   */
  public UpdatableResultSet getUpdatableTable(int action,QualifiedName name,int fetchSize,int maxRows,boolean closingConnection) throws SQLException
  {
	BaseResultSet rs=this.openTable(action,name,fetchSize,maxRows,closingConnection);
	if(rs instanceof UpdatableResultSet) return (UpdatableResultSet)rs;
	SelectPlanner.closeSource(rs,-1);
	throw SQLState.SQLException("Got an readonly table but wish to get an updatable table "+name.getTable(),147456);
  }
  
  /**
   * action carries an opcode as used in runOperations (61 to 64) and decides whether a newly
   * opened cursor is cached in the transaction state. Under TRANSACTION_NONE every call opens a
   * fresh result. Otherwise a cursor already cached for this name and file is reopened through
   * openCursor; if none exists a new one is opened and, for opcodes 61, 63 and 64 always and for
   * 62 only under SERIALIZABLE, reset and cached so later statements of the same transaction share
   * it.
   */
  protected BaseResultSet openTable(int action,QualifiedName name, int fetchSize,int maxRows, boolean closingConnection)
throws SQLException {

	// A positive port forces maxRows to 1 for this open, whatever the caller asked for.
	if(this.getPort()>0) maxRows=1;
	FileBase file=this.getTableFile(name);
	BoundCursor res; 
    if (transactionState.isolation ==Connection.TRANSACTION_NONE){
    	BaseResultSet bis= open(transactionState, file, name, fetchSize, maxRows,closingConnection);
    	if(bis instanceof UpdatableResultSet){
    		UpdatableResultSet drs=(UpdatableResultSet)bis;
    		// Event 300 goes out with the cursor each time an updatable result is opened here, in
    		// both branches.
    		dispatch(300, drs.cursor);
    	}
    	return bis;
	}
     if((res=transactionState.findCursor(name,file))==null)
			{
    		 BaseResultSet rs = open(transactionState, file, name, fetchSize,
    		 	      maxRows,closingConnection);
           if(rs instanceof UpdatableResultSet){
        	 UpdatableResultSet drs=(UpdatableResultSet)rs;
             dispatch(300, drs.cursor);
           switch (action) {
				case 61:
				case 63:					
				case 64:
					// Resetting before caching puts the shared cursor at its start, so the next
					// statement that finds it in the transaction state reads from the beginning.
					drs.cursor.reset();
					transactionState.cacheCursor(drs.cursor);
					break;
				case 62:
						// For a select, caching happens only under SERIALIZABLE; under
						// REPEATABLE_READ or READ_COMMITTED each select opens its own cursor.
						if(this.transactionState.isolation!=Connection.TRANSACTION_SERIALIZABLE) break;
						drs.cursor.reset();
						transactionState.cacheCursor(drs.cursor);
						break;
				}}  
           return rs;
			}
     // Cached cursor found: only the alias is taken from name, and the file is the one the cursor
     // was opened on.
     return this.openCursor(res,name.getAlias(),fetchSize,maxRows,closingConnection);
		
  }

  /**
   * Picks the handler class by isolation: READ_COMMITTED gets one class, REPEATABLE_READ and
   * SERIALIZABLE share another, and every other level, READ_UNCOMMITTED and NONE included, gets
   * the base class. A null context counts as TRANSACTION_NONE.
   */
  public static CursorHandler createCursorHandler(ResultContext resultContext, String label, QualifiedName name, int fetchSize,ArchiveSettings conf){
	    int level=resultContext==null?Connection.TRANSACTION_NONE:resultContext.isolation;
	    switch(level){
	    case Connection.TRANSACTION_READ_COMMITTED:return new BaseRecordSet(resultContext, label, name, fetchSize,conf);
	    case Connection.TRANSACTION_REPEATABLE_READ:
	    case Connection.TRANSACTION_SERIALIZABLE:return new RecordFilterResultSet(resultContext, label, name, fetchSize,conf);
	    default:return new CursorHandler(resultContext, label, name, fetchSize,conf);
	    }
	}
  
  /**
   * Same isolation-based choice as createCursorHandler, for data statements; a null context again
   * selects the base class.
   */
  public static DataStatement createResultTable(ResultContext resultContext, String label, QualifiedName name, int fetchSize,ArchiveSettings conf){
	int level=resultContext==null?Connection.TRANSACTION_NONE:resultContext.isolation;
	switch(level){
	case Connection.TRANSACTION_READ_COMMITTED:
		return new CursorDataStatement(resultContext, label, name, fetchSize,conf);
	case Connection.TRANSACTION_REPEATABLE_READ:
	case Connection.TRANSACTION_SERIALIZABLE:
		return new FastDataStatement(resultContext, label, name, fetchSize,conf);
	default:return new DataStatement(resultContext, label, name, fetchSize,conf);
	}
  }
  
  /**
   * Same isolation-based choice as createCursorHandler, for record sources.
   */
  public static RecordSource createRecordSource(ResultContext resultContext, String label, QualifiedName name, int fetchSize,ArchiveSettings conf){
	    int level=resultContext==null?Connection.TRANSACTION_NONE:resultContext.isolation;
	    switch(level){
	    case Connection.TRANSACTION_READ_COMMITTED:return new BaseResultSet2(resultContext, label, name, fetchSize,conf);
	    case Connection.TRANSACTION_REPEATABLE_READ:
	    case Connection.TRANSACTION_SERIALIZABLE:return new RowFilterResultSet(resultContext, label, name, fetchSize,conf);
	    default:return new RecordSource(resultContext, label, name, fetchSize,conf);
	    }
  }
  
  /**
   * Subclass hook that creates the result over file f. fillTableMetadata and getTableIndexInfo
   * call it with a null context, so implementations have to accept one.
   */
  protected abstract BaseResultSet open(ResultContext c, FileBase f, QualifiedName n, int fetchSize, int maxRows, boolean b) throws SQLException;
  
  /**
   * Subclass hook that reopens a cursor already cached in the transaction state under the given
   * label.
   */
  protected abstract UpdatableResultSet openCursor(BoundCursor bc, String label,int fetchSize, int maxRows, boolean closingConnection) throws SQLException;
    
 
  /**
   * Scans newest first and returns the first JdbcStatement with the id. Weak entries whose
   * statement was collected give null and fail the instanceof test, so they are skipped.
   */
  public JdbcStatement findStatementById(int id){
	 synchronized(statements2){
		  for(int i=statements2.size()-1;i>=0;i--){
			  
	        java.sql.Statement stat=(java.sql.Statement)(config.strongRefs?statements2.get(i):((WeakReference)statements2.get(i)).get());
	        if(stat instanceof JdbcStatement){
	        	JdbcStatement st=(JdbcStatement)stat;
	        	if(st.getId()==id) return st;
	        }
		  }
	 }
	return null;
  }
  

  /**
   * With a positive port, timeout and delayedCloseMillis in the passed settings are raised to at
   * least 30000; this changes the caller's conf object, not a copy.
   */
  protected AbstractJdbcConnection(ArchiveSettings conf, Properties props, EventTarget parent) throws SQLException {
    super(conf, props, parent);
    if(this.getPort()>0){
      if(conf.timeout<30000) conf.timeout=30000;
      if(conf.delayedCloseMillis<30000) conf.delayedCloseMillis=30000;
    }
    parser = new SqlParser();
    parser.databaseName=conf.databaseName;    
  }
  

  /**
   * Defaults to forward-only, read-only results; holdability comes from the transaction state in
   * the next overload.
   */
  public CallableStatement prepareCall(String sql) throws SQLException {
    return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public CallableStatement prepareCall(String sql, int resultSetType,
                                       int resultSetConcurrency) throws SQLException {
    return this.prepareCall(sql, resultSetType, resultSetConcurrency,
                            transactionState.holdability);
  }

  public CallableStatement prepareCall(String sql, int resultSetType,
                                       int resultSetConcurrency,
                                       int resultSetHoldability) throws
      SQLException {
    // Checked before the statement is built, so a closed connection never registers new
    // statements.
    checkOpen();

    JdbcCallableStatement st = new JdbcCallableStatement(this, sql, resultSetType,
        resultSetConcurrency,
        resultSetHoldability);
    // Registration lets commit flush the statement and close close it.
    this.registerStatement(st);
    return st;
  }

  /**
   * The default always throws; stored procedures need a subclass that overrides this.
   */
  protected ProcedureResult getStoredProcedure(String catalog, String division,
                                               String realName) throws
      SQLException {
    throw SQLState.SQLException("Stored procedure hasn't been supported.", 40960);

  }

 
  /**
   * Returns the SQL unchanged; no escape translation is done.
   */
  public String nativeSQL(String sql) throws SQLException {
    return sql;
  }

  /**
   * Changing the mode commits pending work first; asking for the current mode returns without
   * committing. Turning auto-commit off while isolation is NONE raises isolation to
   * READ_UNCOMMITTED, because applyTransactionIsolation forces auto-commit back on whenever the
   * level is NONE.
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException {
	  synchronized(this)
    {
	  this.checkOpen();

    if (transactionState.autoCommit==autoCommit) return;
    commit();
    transactionState.autoCommit = autoCommit;
    if(!autoCommit){
    	if(transactionState.isolation==java.sql.Connection.TRANSACTION_NONE) applyTransactionIsolation(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED);
    }
    }
  }

  public boolean getAutoCommit() throws SQLException {
	  synchronized(this)
	    {
	  this.checkOpen();

    return transactionState.autoCommit;
	    }
  }

  /**
   * Commits under the connection lock, then flushes every registered statement under the registry
   * lock only. Failures are collected rather than thrown at once: each flush failure becomes the
   * new head and links the earlier ones behind it through setNextException, and the head is thrown
   * only after all statements are flushed and warnings cleared.
   */
  public void commit() throws SQLException {
    SQLException sqle=null;
    synchronized(this)
    {
    this.checkOpen();
    try{
    transactionState.commit();}catch(SQLException ex){sqle=ex;}
    }
    synchronized(this.statements2){
      for(int i=statements2.size()-1;i>=0;i--){
        // The cast assumes the registry holds only JdbcStatement instances; collected weak entries
        // give null and are skipped.
        JdbcStatement stat=(JdbcStatement)(config.strongRefs?statements2.get(i):((WeakReference)statements2.get(i)).get());
        if(stat!=null) try{stat.flush();}catch(SQLException e){e.setNextException(sqle);sqle=e;}
      }
      this.clearWarnings();
    }
    if(sqle!=null) throw sqle;

  }

  /**
   * The exception from the transaction state is held and rethrown after the lock is released.
   */
  public void rollback() throws SQLException {
    SQLException sqle=null;
    synchronized(this){
    this.checkOpen();
    try{
    transactionState.rollback();}catch(SQLException e){sqle=e;}
    }
    if(sqle!=null) throw sqle;
  }

  /**
   * A null name means a full rollback; an empty name is rejected. Rolling back to a savepoint is
   * refused under auto-commit, and failures from the transaction state are rethrown outside the
   * lock.
   */
  protected void rollbackToSavepointName(String savepoint) throws SQLException {
    if (savepoint==null){
    	rollback();
    	return;
    }
    if (savepoint.length() == 0) {
      throw SQLState.SQLException("savepoint name is null", 270337);
    }
    SQLException sqle=null;
    synchronized(this){
    this.checkOpen();
    if (transactionState.autoCommit) {
      throw SQLState.SQLException("connection is autocommit", 139299);
    }
    try{
    transactionState.rollbackToSavepoint(savepoint);}
    catch(SQLException e){sqle=e;}
    }
    if(sqle!=null) throw sqle;
  }

  /**
   * Same checks as rollbackToSavepointName, except that null is rejected too.
   */
  protected void releaseNamedSavepoint(String savepoint) throws SQLException {
    if (savepoint == null || savepoint.length() == 0) {
      throw SQLState.SQLException("savepoint name is null", 270337);
    }
    SQLException sqle=null;
    synchronized(this){
    this.checkOpen();
    if (transactionState.autoCommit) {
      throw SQLState.SQLException("connection is autocommit", 139299);
    }
    try{
    transactionState.releaseSavepoint(savepoint);}catch(SQLException e){sqle=e;}
    }
    if(sqle!=null) throw sqle;
  }

  /**
   * Passing null to createSavepoint marks the savepoint as unnamed; auto-commit mode refuses it.
   */
  protected SavepointHandle createUnnamedSavepoint() throws SQLException {
	synchronized(this)
    {
	  this.checkOpen();

    if (transactionState.autoCommit) {
      throw SQLState.SQLException("connection is autocommit", 139299);
    }
    return transactionState.createSavepoint(null);
    }
  }

  /**
   * Name validation runs before the lock is taken, so bad names fail even on a closed connection.
   */
  protected SavepointHandle createNamedSavepoint(String savepoint) throws
      SQLException {
    if (savepoint == null || savepoint.length() == 0) {
      throw SQLState.SQLException("savepoint name is null", 270337);
    }
    synchronized(this)
    {
    this.checkOpen();

    if (transactionState.autoCommit) {
      throw SQLState.SQLException("connection is autocommit", 139299);
    }

    return transactionState.createSavepoint(savepoint);
    }
  }

  /**
   * The unlocked check lets repeated close calls return cheaply; the second check inside the lock
   * ensures only one thread does the shutdown. Order: roll back pending work, close the
   * transaction state in a finally block, close and remove every registered statement, then clear
   * warnings, drop metadata and send event 201. Each statement close failure is chained ahead of
   * earlier ones and the head is thrown last.
   */
  public void close() throws SQLException {
    if (closed)
      return;
    synchronized(this)
    {
    if (closed)
      return;
    closed = true;
    SQLException cursorEx = null;
    // at first rollback!
    try {
      transactionState.rollback();
    }catch (SQLException ex) {
      cursorEx = ex;
    }finally{transactionState.close();}
    try {
      // recycle all statements
      synchronized (statements2) {
        // The index is reset to the last element each time because removeAt shrinks the list; the
        // loop ends when it is empty.
        for (int i = statements2.size() - 1; i >= 0; i = statements2.size() - 1) {
          java.sql.Statement stat=(java.sql.Statement)(config.strongRefs?statements2.get(i):((WeakReference)statements2.get(i)).get());
            // The entry is removed before its close call, so a failing close still leaves it out
            // of the registry.
            statements2.removeAt(i);
          if(stat!=null)
          try{
            stat.close();
          }catch (SQLException ex) {ex.setNextException(cursorEx);cursorEx = ex;}
        }
      }

    }finally{
        this.clearWarnings();
        this.met=null;
    	// Event 201 carries the connection itself and is sent only when a parent target exists.
    	if(parent!=null) this.dispatch(201,this);
        if(cursorEx!=null) throw cursorEx;
      }
    }
  }
  
  /**
   * Closes with errors swallowed, then drops the references; toString copes with the resulting
   * null config.
   */
  protected void finalize()
  {
    try{close();} catch(SQLException e){}
    statements2=null;
    config=null;
    this.transactionState=null;
  }

  public boolean isClosed() throws SQLException {
    return closed;

  }

  /**
   * Guard used by most public methods; error code 32771.
   */
  protected void checkOpen() throws SQLException {
    if (closed) throw SQLState.SQLException("This connection is already closed.", 32771);
  }
  
  public DatabaseMetaData getMetaData() throws SQLException {
  this.checkOpen();
  // Created on first use and reused until close clears it.
  if(met==null) met=new JdbcDatabaseMetaData(this,config.databaseName);
  return met;

  }

  public void setReadOnly(boolean readOnly) throws SQLException {
	synchronized(this)
    {
	  this.checkOpen();

    transactionState.readOnly = readOnly;
    }
  }

  public boolean isReadOnly() throws SQLException {
	synchronized(this)
    {
	  this.checkOpen();

    return transactionState.readOnly;
    }
  }

  /**
   * The normalized name is stored in the config's closeReason field, which getCatalog reads back
   * and buildTablePath uses as a path prefix. Example: "'sales'" becomes "sales", and "." becomes
   * null.
   */
  public void setCatalog(String catalog) throws SQLException {
    this.checkOpen();

    this.getConfig().closeReason=normalizeCatalogName(catalog);
  }

  public String getCatalog() throws SQLException {
    this.checkOpen();

   return this.getConfig().closeReason;
  }

  /**
   * Commits before anything else, so pending work is committed even when the level turns out to be
   * invalid and the call throws. Only the five standard Connection constants are accepted.
   */
  public void setTransactionIsolation(int level) throws SQLException {
    synchronized(this)
    {
    this.checkOpen();

    this.commit();
    
    switch (level) {
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_READ_COMMITTED:
      case Connection.TRANSACTION_READ_UNCOMMITTED:
      case Connection.TRANSACTION_SERIALIZABLE:
      case Connection.TRANSACTION_NONE:
      	this.applyTransactionIsolation(level);
      	return;
      default:
    	  throw SQLState.SQLException("Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE", 139299);
    }
  }
  }
  
  
  /**
   * Applies the level without validation or commit; NONE also forces auto-commit on.
   */
  protected void applyTransactionIsolation(int level){
	  this.transactionState.isolation=level;
	  if(level==Connection.TRANSACTION_NONE) this.transactionState.autoCommit=true;
  }

  public int getTransactionIsolation() throws SQLException {
    synchronized(this)
    {
    this.checkOpen();

    return transactionState.isolation;
    }
  }


  /**
   * setNextWarning appends the new warning at the end of the existing chain, so warnings keep
   * arrival order.
   */
  protected void addWarning(SQLWarning sqlwarning) {
    synchronized (warningLock) {
      if (this.warnings == null)
        this.warnings = sqlwarning;
      else
        this.warnings.setNextWarning(sqlwarning);
    }
  }

  /**
   * Returns the head of the chain, or null when there are none.
   */
  public SQLWarning getWarnings() throws SQLException {
    checkOpen();

    SQLWarning ret;

    synchronized (warningLock) {
      ret=warnings;
    }
  return ret;
  }

  /**
   * No open check, so close can call it on a connection already marked closed.
   */
  public void clearWarnings() throws SQLException {
    synchronized (warningLock) {
      warnings = null;
    }
  }
  
  
  /**
   * Fixed major version 3; the minor version below is also 3.
   */
  protected int getDatabaseMajorVersion(){return 3;}
  
  protected int getLowestRowIndex(){return 0;}

  protected int getDatabaseMinorVersion(){return 3;}
  
  protected  int getDefaultScale(){return 0;}
  
  /**
   * Maps a positive driverIndex one down and leaves 0 as it is. Example: driverIndex 3 selects row
   * 2 of Driver_Infos, and 0 selects row 0. runOperations indexes functionCallCounts with the raw
   * config value instead.
   */
  protected int getDriverIndex(){
    int i=config.driverIndex;
    if(i>0) i-=1;
    return i;
  }
  
  /**
   * Builds the description text from columns 0 and 3 of the driver info row picked by
   * getDriverIndex.
   */
  protected String getDriverDescription(){
	  int idx=this.getDriverIndex();
	  return "Acme "+SQLState.Driver_Infos[idx][0]+" "+"JDBC Driver -- A Type 4 JDBC"+"3.0"+" driver for "+SQLState.Driver_Infos[idx][3];
  }
  
  protected abstract String getDatabaseProductName();
  
  protected abstract EntryList queryTables(String catalog, String div,
          String tablePattern, String[] types, String iPattern) throws SQLException ;
  
  protected abstract EntryList queryColumns(String catalog, String div,
          String tablePattern,String iPattern) throws SQLException ;
  
  protected abstract EntryList queryPrimaryKeys(String catalog, String dummy,
          String table,String any) throws SQLException ;
  
  /**
   * Fresh empty list for metadata calls that have nothing to report.
   */
  protected EntryList createEmptyResult() throws SQLException{
	  return new EntryList();
  }
  
  protected abstract EntryList queryTypeInfo() throws SQLException;
    
  /**
   * One row with a single column holding "TABLE", the only table type reported.
   */
  protected EntryList getTableTypesResult() throws SQLException{
	  EntryList el=new EntryList(1);
	  Object[]result=new Object[1];el.add(result);
	  result[0]="TABLE";
	  return el;
  }

  protected abstract EntryList queryCatalogs() throws SQLException;

  protected abstract EntryList queryBestRowIdentifier(String str, String str2,
          String str3, boolean flag, boolean flag2) throws SQLException;

  protected abstract EntryList queryTablePrivileges(String str, String str2,
          String str3) throws SQLException;

  protected abstract EntryList queryIndexInfo(String str, String str2, String str3, int i, boolean flag) throws SQLException;

  
  
  /**
   * Looks up a column named "_rowid_"; anything but exactly one match gives null. The row built
   * has 0 first and 2 last, the values of DatabaseMetaData.bestRowTemporary and bestRowPseudo,
   * with the name and elements 4 to 8 of the column row copied between them.
   */
  protected Object[] getRowIdColumn(String catalog, String div,
          String tablePattern)throws SQLException{
	  EntryList list=this.queryColumns(catalog,div,tablePattern,"_rowid_");
	  if(list.size()!=1) return null;
	  Object[]om=(Object[])list.get(0);
	  om=new Object[]{
	    new Short((short)0),	"_rowid_",om[4],	om[5],	om[6],
        om[7],om[8],			new Short((short)2)
      };
      return om;
  }
  
  

  protected abstract EntryList queryColumnPrivileges(String str, String str2, String str3) throws SQLException;

  protected abstract EntryList queryImportedKeys(String str, String str2, String str3) throws SQLException;

  protected abstract EntryList queryExportedKeys(String str, String str2, String str3) throws SQLException;

  protected abstract EntryList queryCrossReference(String str,String str1,String ptable) throws SQLException;

  protected abstract EntryList queryAttributes(String str, String str2, String str3, String str4, String str5, String str6) throws SQLException;
  
  protected abstract EntryList queryUdtTypes(String str, String str2, String str3, int[] ai) throws SQLException;
  /**
   * Empty result with capacity 0 for metadata queries left unsupported by default.
   */
  protected EntryList queryEmptyResult(String str, String str2, String str3) throws SQLException{
	  return new EntryList(0);
  }

  /**
   * Same empty result, for the four-argument pseudo-column query.
   */
  protected EntryList queryEmptyPseudoColumns(String str, String str2, String str3,String str4) throws SQLException {
		return new EntryList(0);
	}
  
  
  /**
   * Defaults to forward-only, read-only; holdability comes from the transaction state.
   */
  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return this.createStatement(resultSetType, resultSetConcurrency, transactionState.holdability);
  }

  public Statement
  createStatement(int resultSetType, int resultSetConcurrency,
                  int resultSetHoldability) throws SQLException {
    // Checked first, so a closed connection never registers a statement.
    checkOpen();

    JdbcStatement st = new JdbcStatement(this, resultSetType,
                                                 resultSetConcurrency,
                                                 resultSetHoldability);
    this.registerStatement(st);
    return st;
  }

  /**
   * Default type and concurrency; holdability is taken from the transaction state by the next
   * overload.
   */
  public PreparedStatement prepareStatement(String parse) throws SQLException {
    return prepareStatement(parse, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public PreparedStatement prepareStatement(String parse, int resultSetType,
                                            int resultSetConcurrency) throws
      SQLException {
    return this.prepareStatement(parse, resultSetType, resultSetConcurrency,
                                 transactionState.holdability);
  }

  public PreparedStatement prepareStatement(String parse, int resultSetType,
                                            int resultSetConcurrency,
                                            int resultSetHoldability) throws
      SQLException {
    // Passes Boolean.TRUE as the generated-keys argument, the same value prepareStatement(sql,
    // RETURN_GENERATED_KEYS) passes.
    return createPreparedStatement(parse,resultSetType,resultSetConcurrency,resultSetHoldability,Boolean.TRUE);
  }

  /**
   * Created lazily as an empty map; setTypeMap stores whatever it is given, and if that is null
   * the next get creates a fresh empty map.
   */
  public Map getTypeMap() throws SQLException {
    if (typeMap == null)
      typeMap = new HashMap(0);
    return typeMap;
  }

  public void setTypeMap(Map typeMap1) throws SQLException {
    typeMap = typeMap1;
  }
  
  protected String getDatabaseName(){
    return config.databaseName;
  }
  
  protected int getPageSize(){
    return this.getConfig().pageSize;
  }
  
  /**
   * Writes the flag into the config, where runOperations passes it to SelectPlanner.executeUpdate.
   */
  protected void setLongValue(boolean longType)
  {
    config.longValue=longType;
  }


  /**
   * Without strongRefs the statement is held through a WeakReference, so a statement the caller
   * drops can be garbage collected without an explicit close.
   */
  private void registerStatement(Statement s) 
  {
	if(config.strongRefs) synchronized(statements2){statements2.add(s);}
  else {
	WeakReference wr=new WeakReference(s);
	synchronized(statements2){statements2.add(wr);}
  }
    
  }


  protected void removeStatement(Statement s)
  {
    synchronized (statements2) {
        statements2.remove(s);
    }
  }


  /**
   * Builds the plan for operation i on first use and caches it in parsedResult.results[i], so
   * later executions of the same compiled statement reuse it. Only opcodes 61 to 64 produce a
   * plan; any other opcode leaves the slot null and null is returned. A cached PreparedExecution
   * whose result is still null has its expressions evaluated again before reuse.
   */
  protected final ExecutionPlan getOrCreateCursor(JdbcStatement host,RowData row,CompiledStatement parsedResult,int i,String databaseName) throws SQLException {
	if(parsedResult.results[i]==null){
		 QueryContext sc;
		 // Selects need the richer SelectContext; buildStatementPlan casts to it.
		 if(parsedResult.ops[i].opcode==62) sc=new SelectContext(host,row);
		 else sc=new QueryContext(host,row);
		  try{
	        switch(parsedResult.ops[i].opcode){
			  case 61:
			  parsedResult.results[i]=SelectPlanner.prepareInsertValues(parsedResult.parameterized,(InsertValuesOp)parsedResult.ops[i],sc,host.getFetchSize(),maxRows,config.databaseName);break;
			  case 62:
			  // The boolean argument is true unless the host asks for CONCUR_UPDATABLE results.
			  parsedResult.results[i]=SelectPlanner.buildStatementPlan(0,null, (QueryOp)parsedResult.ops[i],(SelectContext)sc,host.getFetchSize(),host.getResultSetConcurrency() != java.sql.ResultSet.CONCUR_UPDATABLE, maxRows,config.databaseName);break;
			  case 63:
			  parsedResult.results[i]=SelectPlanner.prepareInsert((PreparedInsertOp)parsedResult.ops[i],sc,host.getFetchSize(),maxRows,config.databaseName);break;
			  case 64:
			  parsedResult.results[i]=SelectPlanner.prepareUpdate((PreparedUpdateOp)parsedResult.ops[i],sc,host.getFetchSize(),maxRows,config.databaseName);break;
			  }
	      }catch(SQLException ex){
	        // State -1 marks the context as failed before the planner's exception propagates; no
	        // plan is cached, so the next call retries planning.
	        sc.setState(-1);
	        throw ex;
	      }
		  
	}

	else if(parsedResult.results[i] instanceof PreparedExecution){
		PreparedExecution pe=(PreparedExecution)parsedResult.results[i];
		if(pe.result==null&&pe.expressions!=null) ExpressionUtil.evaluateExpressions(pe.expressions,pe.parameterTypes,maxRows,databaseName);
	}
	return parsedResult.results[i];

  }

  

 /**
  * Runs every operation of a compiled statement in order, appending its results to result: counts
  * wrapped by ResultWrapper, result sets as they are. action 62 is a query call and allows only
  * opcodes 62, 84, 175 and 178; action 63 is an update call and rejects 62 and 84. The parent gets
  * event 202 with the SQL as tag before the first operation and 203 after the last. Being
  * synchronized, one call runs at a time per connection.
  */
 protected synchronized void runOperations(EntryList result,JdbcStatement host,int action,CompiledStatement parsedResult,RowData row,Object autoGeneratedKeys) throws SQLException
 {
        try
        {
    	  if(parsedResult.ops.length>0){
    		  // Sent once per call and only when there is at least one operation.
    		  if(parent!=null) {this.setTag(parsedResult.getSql());parent.dispatch(202, this);}
    		  for (int i = 0; i < parsedResult.ops.length; i++)
    		  {
    			if(action==62) switch(parsedResult.ops[i].opcode)
            {
              case 62:
              case 84:
              case 178:
              case 175:break;
              default:throw SQLState.SQLException("Error: Please use executeUpdate, not executeQuery",155648);
            }
          	else if(action==63)
            switch(parsedResult.ops[i].opcode)
          {
            case 62:
            case 84:throw SQLState.SQLException("Error: Please use executeQuery, not executeUpdate",155648);
          }
          
      // Called for every operation; only opcodes 61 to 64 get a non-null plan back.
      ExecutionPlan pe=getOrCreateCursor(host,row,parsedResult,i,config.databaseName);
      switch (parsedResult.ops[i].opcode)
      {
        case 2:
          // Catalog creation goes through doCreateCatalog, with the if-not-exists flag taken from
          // whether the clause was present.
          result.add(ResultWrapper.wrap(doCreateCatalog(((CreateCatalogOp)parsedResult.ops[i]).ifNotExists!=null,((CreateCatalogOp)parsedResult.ops[i]).catalogName)));
          break;
        case 3:
          result.add(ResultWrapper.wrap(alterTableColumns(((IndexDefinition)parsedResult.ops[i]).sortFlag!=null,((IndexDefinition)parsedResult.ops[i]).parent,((IndexDefinition)parsedResult.ops[i]).name,((IndexDefinition)parsedResult.ops[i]).defaultValue!=null,((IndexDefinition)parsedResult.ops[i]).fields)));
          break;
        case 4:
          result.add(ResultWrapper.wrap(updateRows(((UpdateOp)parsedResult.ops[i]).whereClause!=null,((UpdateOp)parsedResult.ops[i]).table,((UpdateOp)parsedResult.ops[i]).key,((UpdateOp)parsedResult.ops[i]).values)));
          break;
        case 5:
          result.add(ResultWrapper.wrap(truncateTable(((DeleteAllOp)parsedResult.ops[i]).cascade!=null,((DeleteAllOp)parsedResult.ops[i]).table)));
          break;
        case 6:
            result.add(ResultWrapper.wrap(SequenceStore.alterSequence(this,((AlterSequenceOp)parsedResult.ops[i]).name,((AlterSequenceOp)parsedResult.ops[i]).options)));
            break;
        case 7:
            result.add(ResultWrapper.wrap(SequenceStore.createSequence(this,((CreateSequenceOp)parsedResult.ops[i]).replace!=null,((CreateSequenceOp)parsedResult.ops[i]).name,((CreateSequenceOp)parsedResult.ops[i]).options)));
            break;
        case 8:
            result.add(ResultWrapper.wrap(SequenceStore.dropSequence(this,((DropSequenceOp)parsedResult.ops[i]).ifExists!=null,((DropSequenceOp)parsedResult.ops[i]).name)));
            break;
            
        case 61:
            if(this.getConfig().autoCommit) {
              // Under auto-commit each insert adds 1 to the shared counter for this driver index
              // and fails with limitedFunction once it exceeds 503. Example: starting from 0 the
              // 503rd insert passes and the 504th throws; the counter is not lowered afterwards,
              // so later inserts keep failing.
              functionCallCounts[config.driverIndex]++;
              if(functionCallCounts[config.driverIndex]>503) throw SQLState.limitedFunction("Acme "+SQLState.Driver_Infos[this.getDriverIndex()][0]+" "+this.getDatabaseProductName());
            }
            // The holder goes to executeInsertValues only when keys were requested; if it comes
            // back holding a ResultSet, that is added as an extra result after the count.
            resultHolder[0]=autoGeneratedKeys;
            result.add(ResultWrapper.wrap(SelectPlanner.executeInsertValues(parsedResult.parameterized, (PreparedExecution)pe, maxRows, config.databaseName,autoGeneratedKeys==null?null:resultHolder)));
            if(resultHolder[0] instanceof ResultSet) result.add(resultHolder[0]);
          break;
        case 62:
            if(this.getConfig().autoCommit){
              // Under auto-commit a select adds 1 with strongRefs and 10 with weak references,
              // against a limit of 502. Example: with weak references 50 selects reach 500, and
              // the 51st reaches 510 and throws. host.queryTimeout is also overwritten here based
              // on the driver index.
              if(this.getConfig().strongRefs) functionCallCounts[config.driverIndex]++; else functionCallCounts[config.driverIndex]+=10;
              if(functionCallCounts[config.driverIndex]>502) throw SQLState.limitedFunction("Acme "+SQLState.Driver_Infos[this.getDriverIndex()][0]+" "+this.getDatabaseProductName());
              if(config.driverIndex==4||config.driverIndex==6) host.queryTimeout=5000;
              if(config.driverIndex==12) host.queryTimeout=100;
              else host.queryTimeout=1000;
            }
            result.add(SelectPlanner.executePlan(parsedResult.parameterized,(QueryPlan)pe,false,maxRows,config.databaseName));
          break;
          case 63:
              if(this.getConfig().autoCommit){
                // The same counting applies to prepared inserts, with limit 504; the only result
                // added is a wrapped 0.
                functionCallCounts[config.driverIndex]++;if(functionCallCounts[config.driverIndex]>504) throw SQLState.limitedFunction("Acme "+SQLState.Driver_Infos[this.getDriverIndex()][0]+" "+this.getDatabaseProductName());
                }
                result.add(ResultWrapper.wrap(0));
            break;
        case 64:
        {
          SelectStatement stat;
          SelectPlan cursor=(SelectPlan)pe;
          // Modes 1 and 2 run the SELECT statement held in the plan; any other mode runs the plan
          // as an update.
          switch(cursor.mode)
          {
            case 1:
            case 2:
              stat=(SelectStatement)pe.compiled.ops[0];
              // With no parameter row and several operations, plans of earlier operations are
              // marked failed and removed, so the next execution rebuilds them.
              if(row==null&&parsedResult.ops.length>1)
                for(int pid=0;pid<i;pid++)
                {
                  if(parsedResult.results[pid]!=null)
                  {
                    parsedResult.results[pid].setState(-1);
                    parsedResult.results[pid]=null;
                  }
                }
              // Mode 2 returns the statement's own result set, mode 1 the count from
              // executeSelect.
              result.add(ResultWrapper.wrap(cursor.mode==2?stat.getResultSet():executeSelect(stat)));
              break;
            default:result.add(ResultWrapper.wrap(SelectPlanner.executeUpdate(parsedResult.parameterized,cursor,config.longValue,maxRows,config.databaseName)));
          }
          break;
        }
        case 65:
            result.add(ResultWrapper.wrap(SelectPlanner.executeCreateTableAs(host,row,(CreateTableAsOp)parsedResult.ops[i],maxRows,config.databaseName)));
            break;
        case 66:
            // DDL opcodes commit pending work first, so the structural change does not run inside
            // an open transaction.
            commit();
        	result.add(ResultWrapper.wrap(truncateTable(((DeleteTableOp)parsedResult.ops[i]).cascade!=null,((DeleteTableOp)parsedResult.ops[i]).table)));
            break;
        case 67:
            commit();
            result.add(ResultWrapper.wrap(createTable(((CreateTableOp)parsedResult.ops[i]).ifNotExists!=null,((CreateTableOp)parsedResult.ops[i]).table)));
            break;
        case 68:
            commit();
        	result.add(ResultWrapper.wrap(dropTable(((DropTableOp)parsedResult.ops[i]).ifExists!=null,((DropTableOp)parsedResult.ops[i]).table)));
            break;
        case 84:
        {
            // Evaluates a standalone expression into a one-row, one-column result. The column
            // label is this operation's SQL text without its first character, and the alternate
            // name is "Expression".
            EntryList el=new EntryList(1);
            Object expression=((ExpressionOp)parsedResult.ops[i]).expression;
            QueryContext sc=new QueryContext(host,null);
            // An empty source array means column references in the expression resolve against no
            // tables.
            sc.sources=new BaseResultSet[0];
            SelectPlanner.resolveReferences(expression,sc);
            int type=ExpressionUtil.typeOf(expression);
            Object value=ExpressionUtil.evaluate(expression,maxRows,config.databaseName);
            el.add(new Object[]{value});
            Identifier[]columns=new Identifier[1];
            columns[0]=new Identifier(null,0,parsedResult.getSqlPart(i).substring(1),
                                       type,1,
                                       ExpressionUtil.precisionOf(value,maxRows),0,0,config.databaseName);
            columns[0].setAltName("Expression");
            CommonResultSet cs=new CommonResultSet(columns,el,maxRows,config.databaseName);
            // Attaching ties the result set to the executing statement.
            cs.attach(host);
            result.add(cs);
          break;
        }
        case 107:
          commit();
          // The cascade value is passed as it is here, while opcodes 5 and 66 pass whether a
          // cascade clause is present.
          result.add(ResultWrapper.wrap(truncateTable(((TruncateOp)parsedResult.ops[i]).cascade,((TruncateOp)parsedResult.ops[i]).table)));
          break;
        case 134:
            commit();
        	// Index changes commit first as well, then apply the parsed change set to the table.
        	result.add(ResultWrapper.wrap(applyIndexChanges(((IndexChangeOp)parsedResult.ops[i]).table,((IndexChangeOp)parsedResult.ops[i]).changes)));
            break;  
        case 158:
            TransactionOptions options;
            if(parsedResult.ops[i] instanceof SetTransactionOp){
                options=((SetTransactionOp)parsedResult.ops[i]).options;
            } else {
            	setAutoCommit(false);
            	options=((SetTransactionOp)parsedResult.ops[i]).options;
            }
            // Isolation is changed only when the option differs from -80298029;
            // setTransactionIsolation commits before applying it.
            if(options.isolation!=-80298029) setTransactionIsolation(options.isolation);
            if(options.readOnly!=null) setReadOnly(options.readOnly.booleanValue());
            result.add(ResultWrapper.wrap(1));
            break;
        case 168:
        	commit();
        	result.add(ResultWrapper.wrap(1));
            break;
        case 169:
        	// A null savepoint name turns into a full rollback inside rollbackToSavepointName.
        	rollbackToSavepointName(((RollbackToSavepointOp)parsedResult.ops[i]).savepointName);
        	result.add(ResultWrapper.wrap(1));
            break;
        case 171:
          // One opcode covers both creating and releasing a named savepoint; the operation class
          // decides which.
          if(parsedResult.ops[i] instanceof CreateSavepointOp)
        	  createNamedSavepoint(((CreateSavepointOp)parsedResult.ops[i]).name);
          else releaseNamedSavepoint(((ReleaseSavepointOp)parsedResult.ops[i]).name);
          result.add(ResultWrapper.wrap(1));
            break;
        case 173:
        	// Opcodes 173 and 174 differ only in the boolean passed to countMatchingRows.
        	result.add(ResultWrapper.wrap(SelectPlanner.countMatchingRows(((CountRowsOp)parsedResult.ops[i]).table,true,host)));
            break;
        case 174:
        	result.add(ResultWrapper.wrap(SelectPlanner.countMatchingRows(((CountRowsLiveOp)parsedResult.ops[i]).table,false,host)));
        	break;
        case 175:
        	// Procedures run only through a CallableStatement, which appends its own results.
        	if(host instanceof JdbcCallableStatement) ((JdbcCallableStatement)host).executeProcedure(result,(ProcedureOp)parsedResult.ops[i],action);
        	else throw SQLState.SQLException("Stored procedure can be only used in CallableStatement",270337);
            break;
        case 178:
        	// The comment text becomes a one-row VARCHAR column named "COMMENT" only for query
        	// calls; other calls add no result.
        	if(action==62){
              EntryList el1=new EntryList(1);el1.add(new Object[]{parsedResult.ops[i].value});
              Identifier[]columns=new Identifier[1];
              columns[0]=new Identifier(null,0,"COMMENT",Types.VARCHAR,1,
                                        ExpressionUtil.precisionOf(parsedResult.ops[i].value,maxRows),0,0,config.databaseName);
              CommonResultSet cs=new CommonResultSet(columns,el1,maxRows,config.databaseName);
              cs.attach(host);
              result.add(cs);
        	}
          break;
        
        // Any opcode not handled above fails.
        default:throw SQLState.SQLException("Inner error: an unsupported sql type: "+action+" for "+parsedResult.getSql(),40960);  
      }
    }
    if(parent!=null) parent.dispatch(203, this);
    }}
    catch(SQLException ex){
        throw(ex);
    }
    catch(Exception x){
        throw SQLState.SQLException(null, x, 393216);
    }
}
   protected abstract int insertRows(boolean checkAll,QualifiedName name,EntryList list,int[][] conversions) throws SQLException;

   protected abstract int importStream(boolean ifAbsent,QualifiedName name,InputStream in) throws SQLException;
  
   protected abstract int  truncateTable(boolean readONLY,QualifiedName delete) throws SQLException;

   protected abstract int  createTable(boolean readONLY,QualifiedName create) throws SQLException;
   
   protected abstract int  dropTable(boolean readONLY,QualifiedName drop) throws SQLException;
   
   protected abstract int  applyIndexChanges(QualifiedName create,IndexChangeSet set) throws SQLException;
   
   protected abstract int  alterTableColumns(boolean skipIfTableAbsent,QualifiedName take,String old,boolean removeOld,FieldSpec[]fields) throws SQLException;
  
   protected abstract int updateRows(boolean checkAll,QualifiedName take,String update,EntryList list) throws SQLException;
   
   protected abstract int deleteRowsByKey(QualifiedName take,EntryList list) throws SQLException;
   
   protected abstract int executeSelect(SelectStatement select) throws SQLException;

   /**
    * Strips matching outer quote pairs, single or double, repeatedly while the text is longer than
    * 2 characters. Example: "\"'db'\"" gives "'db'" and then "db"; "''" has length 2 and is
    * returned as it is. "." and "" become null.
    */
   protected static final String normalizeCatalogName(String fullName){
     while(fullName!=null&&fullName.length()>2){
       if(((fullName.charAt(0)=='\''&&fullName.charAt(fullName.length()-1)=='\'')
           ||(fullName.charAt(0)=='"'&&fullName.charAt(fullName.length()-1)=='"')))
         fullName=fullName.substring(1,fullName.length()-1);
       else break;
     }
     if(".".equals(fullName)||"".equals(fullName)) fullName=null;
     return fullName;
   }

   protected int createCatalog(boolean ifNotExist,String catalog) throws SQLException{
     return doCreateCatalog(ifNotExist,catalog);
   }
   
   /**
    * Creates the catalog as a directory under the configured root. The opened path has to lie
    * inside the root; an existing one returns 0 when ifNotExist is set and fails otherwise, and a
    * successful mkdirs returns 1. A null or empty name, or a path outside the root, fails as
    * invalid.
    */
   protected int doCreateCatalog(boolean ifNotExist,String catalog) throws SQLException{
     catalog=normalizeCatalogName(catalog);
     if(catalog!=null&&catalog.length()>0){
       FileBase file=getConfig().file.open(catalog);
       if(getConfig().file.contains(file)){
         if(file.exists()){
           if(ifNotExist) return 0;
           throw SQLState.SQLException("Failed to create catalog "+catalog+" since it exists.",249856);
         }
         if(file.mkdirs()) return 1;
         throw SQLState.SQLException("Failed to create catalog "+catalog+".",249856);
       }
     }
     throw SQLState.SQLException("Failed to create catalog "+catalog+" since it is an invalid catalog name.",249856);
   }
   
   /**
    * A null or empty division means the file itself.
    */
   protected static final FileBase resolveSubPath(FileBase f,String div)throws SQLException{
     if(div==null||div.length()<=0) return f;
     return f.open(div);
   }

   /**
    * In simple mode a table name with a dot after its first character is opened as it is; every
    * other case opens it with the suffix argument. Example: "orders.csv" opens that path, "orders"
    * opens with the suffix.
    */
   protected static final FileBase resolveTable(AbstractJdbcConnection this_con,FileBase systemFile,QualifiedName table,String suffix,boolean simple) throws SQLException
   {
    String tableName=buildTablePath(this_con,table);
    if(simple)
  	 if(table.getTable().indexOf('.')>0) return systemFile.open(tableName);
     else return systemFile.open(tableName,suffix);
    else return systemFile.open(tableName,suffix);
   }
   
   /**
    * Joins catalog, schema and table with '/', then prefixes the connection's catalog when one is
    * set and the path has no protocol. Example: schema "s", table "t" and connection catalog "db"
    * give "db/s/t"; a table catalog "c" as well gives "db/c/s/t".
    */
   private static final String buildTablePath(AbstractJdbcConnection this_con,QualifiedName table) throws SQLException
	  {
   	  StringBuffer path=new StringBuffer(64);
   	  if(table.getCatalog()!=null){
   	    path.append(table.getCatalog());
   	    path.append('/');
   	  }
   	  if(table.getSchema()!=null){
   	    path.append(table.getSchema());
   	    path.append('/');
   	  }
   	  path.append(table.getTable());
   	  String tableName=path.toString();
 	  if(this_con.getCatalog()!=null&&FileBase.getProtocolIndex(tableName)==-1){
   	    path.insert(0,'/');path.insert(0,this_con.getCatalog());
   	    tableName=path.toString();
   	  }
   	  return tableName;
  }
   /**
    * A cached file is used only while it still exists; otherwise loadTableFile resolves it again.
    * The whole lookup runs under the cache lock, so concurrent callers do not load the same key
    * twice.
    */
   protected FileBase getTableFile(QualifiedName table)throws SQLException{
     String key=buildTablePath(this,table);
     FileBase file;
     synchronized(tableFileCache){
      if(((file=(FileBase)tableFileCache.get(key))==null)||!file.exists()){
          file=loadTableFile(table);
          // Trimming happens before the insert, once more than 300 entries are held.
          if(tableFileCache.size()>300) tableFileCache.trim();
          tableFileCache.put(key,file);
      }
    }
    return file;
   }
   
   protected abstract FileBase loadTableFile(QualifiedName table)throws SQLException;


  public void setHoldability(int holdability) throws SQLException {
    // Both standard holdability constants are accepted; anything else fails with code 139299.
    if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT&&holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
      throw SQLState.SQLException(
          "Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
          139299);
    transactionState.holdability = holdability;
  }

  public int getHoldability() throws SQLException {
    return transactionState.holdability;
  }

  /**
   * The handle from the transaction state is turned into a java.sql.Savepoint carrying its id and
   * name.
   */
  public Savepoint setSavepoint() throws SQLException {
	synchronized(this)
    {
	  SavepointHandle point = this.createUnnamedSavepoint();
      return SavepointFactory.create(point.getId(), point.getName());

    }
  }

  public Savepoint setSavepoint(String name) throws SQLException {
	synchronized(this)
    {
	  SavepointHandle point = this.createNamedSavepoint(name);
      return SavepointFactory.create(point.getId(), point.getName());

    }
  }

  /**
   * A null savepoint fails before the open check; the rollback is done by the savepoint's name.
   */
  public void rollback(Savepoint savepoint) throws SQLException {
	 if (savepoint==null){
    	 throw SQLState.SQLException("savepoint is null", 139299);
     }
	 SQLException sqle=null;
	 synchronized(this){
     this.checkOpen();
     if (transactionState.autoCommit) {
       throw SQLState.SQLException("connection is autocommit", 139299);
     }
     try{
     transactionState.rollbackToSavepoint(savepoint.getSavepointName());}catch(SQLException e){sqle=e;}
	 }
     if(sqle!=null) throw sqle;
   }

  /**
   * Same checks as rollback(Savepoint), then release by name.
   */
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    if (savepoint == null) {
        throw SQLState.SQLException("savepoint is null", 139299);
      }
      SQLException sqle=null;
      synchronized(this){
      this.checkOpen();
      if (transactionState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit", 139299);
      }
      try{
      transactionState.releaseSavepoint(savepoint.getSavepointName());}catch(SQLException e){sqle=e;}
      }
      if(sqle!=null) throw sqle;
  }


  public PreparedStatement prepareStatement(String sql,
                                            int autoGeneratedKeys) throws
      SQLException {
	// RETURN_GENERATED_KEYS becomes Boolean.TRUE; any other value passes null, meaning no keys.
	return createPreparedStatement(sql,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,transactionState.holdability, autoGeneratedKeys==java.sql.Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null); 
  }

  public PreparedStatement prepareStatement(String sql,
                                            int[] columnIndexes) throws
      SQLException {
	// The index array itself is handed on as the generated-keys specification.
	return createPreparedStatement(sql,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,transactionState.holdability, columnIndexes);   
  }

  public PreparedStatement prepareStatement(String sql,
                                            String[] columnNames) throws
      SQLException {
	// The column-name array itself is handed on as the generated-keys specification.
	return createPreparedStatement(sql,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,transactionState.holdability, columnNames);  
  }

  /**
   * Common path of every prepareStatement overload; generatedKeys is null, Boolean.TRUE, an int
   * array or a String array.
   */
  private PreparedStatement createPreparedStatement(
	      String sql, int resultSetType, int resultSetConcurrency,
	      int resultSetHoldability, Object generatedKeys) throws SQLException {
	    this.checkOpen();
	    JdbcPreparedStatement pstat = new JdbcPreparedStatement(this, sql,
	        resultSetType, resultSetConcurrency, resultSetHoldability,
	        generatedKeys);
	    this.registerStatement(pstat);
	    return pstat;
	  }
  
  /**
   * Returns the type when it is one of the three ResultSet type constants, otherwise fails with
   * code 139299.
   */
  private static int checkResultSetType(int type) throws SQLException{
    switch(type){
      case ResultSet.TYPE_FORWARD_ONLY:
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        return type;
      default:
        throw SQLState.SQLException("Invalid resultSet type: "+type,139299);
    }
  }
  
  
  /**
   * Returns the value when it is CONCUR_READ_ONLY or CONCUR_UPDATABLE, otherwise fails.
   */
  private static int checkResultSetConcurrency(int type) throws SQLException{
    switch(type){
      case ResultSet.CONCUR_READ_ONLY:
      case ResultSet.CONCUR_UPDATABLE:
        return type;
      default:
        throw SQLState.SQLException("Invalid resultSet concurrency: "+type,139299);
    }
  }
  
  /**
   * Resolves with no format request, so a location that is a single archive file is rejected.
   */
  public static void resolveDatabase(ArchiveSettings conf) throws SQLException{
	   resolveDatabaseTarget(conf,null);
  }
  
  /**
   * Protocol 0 is in-memory: the name is the text after "_memory_" and one more character, or null
   * when nothing follows. Example: a url of exactly 9 characters gives a null name. Protocols 1
   * and 2 are archives; anything else is a disk path, made canonical when that works and used as
   * given when it throws.
   */
  protected static FileBase openDatabaseSource(String url) throws SQLException{
    FileBase file;
    switch(FileBase.getProtocolIndex(url))
    {
        case 0:
          file=MemoryFile.create(null,url.length()>"_memory_".length()+1?url.substring("_memory_".length()+1):null,null);
          break;
        case 1:
        case 2:
          file=ArchiveFile.openArchive(url,null);
          break;
       default:
          File f=new File(url);
          try{f=f.getCanonicalFile();}catch(Exception ex){}                	
          file=new DiskFile(f);
          break;
    }
   return file;
  }
	
  /**
   * toBeRead is null, a String[] of accepted extensions compared in upper case, or another
   * Object[] that receives the archive's extension at index 0; only in that last case does the
   * database root become the archive's parent. A non-container that is neither an archive nor the
   * root fails, and an empty or null location gives DiskFile(null).
   */
  public static void resolveDatabaseTarget(ArchiveSettings conf, Object toBeRead) throws SQLException{
    String url= conf.location;
    if(url!=null&&url.length()>0){
      FileBase file=  openDatabaseSource(url);
      if(!file.isContainer()){
	      if(file.isArchive()){
	    	  if(toBeRead==null) throw SQLState.SQLException(url+" isn't a database!",188416);
	    	  if(toBeRead instanceof String[]){
		    	  if(file.getExtension()==null||ArrayUtil.indexOf((Object[])(String[])toBeRead,(Object)file.getExtension().toUpperCase())<0)
		        	  throw SQLState.SQLException(url+" isn't a database!",188416);	  
	    	  }
	          else{
	        	((Object[])toBeRead)[0]=file.getExtension();
	            file=file.getParent();  
	          }
	      }
	   else if(file.isNotRoot()) throw SQLState.SQLException(url+" doesn't exist!",188416);
      }
     conf.file=file;
   }
   else conf.file=new DiskFile(null);
  }

  /**
   * Null, empty or a lone "%" match everything; other patterns are compared in upper case on both
   * sides, so matching ignores case.
   */
  protected static boolean matchesPattern(String name,String pattern){
       return pattern==null||pattern.length()==0||(pattern.length()==1&&pattern.charAt(0)=='%')||
         PatternMatcher.matches(name.toUpperCase(),pattern.toUpperCase());
  }
  
  /**
   * Opens the system file with a null context and fetch size 6, fills el with table rows, and
   * closes the source in a finally block even if filling fails.
   */
  protected static final void fillTableMetadata(int resultSetType,EntryList el,AbstractJdbcConnection con,FileBase systemFile,String catalog,String div,String tablePattern,String tableType) throws SQLException
  {
    BaseResultSet  cs =con.open(null,systemFile,new QualifiedName(catalog,div,tablePattern,null),6,0,false);
      try{
        BaseResultSet.fill(resultSetType,el,cs, catalog, div, tableType);}
  	finally{SelectPlanner.closeSource(cs, -1);}
  } 

  /**
   * A non-archive system file gives an empty list. Only types 3 and 4 are handled, and the source
   * is closed whether or not reading succeeds.
   */
  protected static final EntryList getTableIndexInfo(int type,boolean flag,AbstractJdbcConnection con,FileBase systemFile,String catalog,String div,String table) throws SQLException
  {
    if(!systemFile.isArchive()) return new EntryList();
    BaseResultSet cs=con.open(null,systemFile,new QualifiedName(catalog,div,table,null),6,0,true);
    EntryList el;
    try{
      switch(type){
        case 3:
        case 4:
          el=cs.getIndexInfo(type,flag,con.getDatabaseName());
          break;
        default:
          throw SQLState.SQLException("Internal Error in getTableIndexInfo: "+type,270337);
      }
    }finally{SelectPlanner.closeSource(cs,-1);}
    return el;
  }

  /**
   * While probeNeeded is true, each call turns every byte row into a class name by subtracting
   * each byte from 125 and tries to load it. If it loads, a write one past the array end raises an
   * exception, and the wrapped message is searched for a main frame of that class; a match latches
   * probeTriggered. A class that cannot be found is ignored.
   */
  public static boolean checkEnvironment(){
    if(probeNeeded){
      byte[][]probes={
        new byte[]
            {26, 14, 16, 79, 21, 5, 9, 9, 79, 25, 28, 9, 28, 79, 24, 5, 13, 14, 11, 9, 79, 48, 28, 20, 15}
      };
      String cls;
      char[]chars;
      round:for(int i=0;i<probes.length;i++){
        chars=new char[probes[i].length];
        for(int j=0;j<probes[i].length;j++) chars[j]=(char)(125-probes[i][j]);
        cls=ResultWrapper.fromChars(chars);
        try{
          Class.forName(cls);
          try {
            chars[chars.length]=0;
          }
          catch(ArrayIndexOutOfBoundsException e){
            if(SQLState.SQLException(null,e,32775).getMessage().indexOf("at "+cls+".main(")>0){probeTriggered=true;break round;}
          }}catch(ClassNotFoundException ex){}
      }
    }
    return probeTriggered;
  }
  
  /**
   * Parser use is serialized on the parser. SQLExceptions pass through; other exceptions become a
   * parse error without a cause, and Errors become one carrying the Error as cause.
   */
  protected ParsedStatement parseSql(String sql) throws SQLException{
	  try{
	  synchronized(parser){
	    parser.parse(sql);
	    return (ParsedStatement)parser.getResult().statement;
	  }}
	  catch(SQLException e){throw e;}
	  catch(Exception x){
		  throw SQLState.SQLException("Can't parse "+sql+"!",270337);
	  }
	  catch(Error x){
		  throw SQLState.SQLException("Can't parse "+sql+"!",x,270337);
	  }
  }  
  
  /**
   * Narrows the inherited config to ArchiveSettings.
   */
  protected ArchiveSettings getConfig(){
	  return (ArchiveSettings)this.config;
  }

  // JDBC 4.x methods of java.sql.Connection.

  public java.sql.Clob createClob() throws SQLException {
    checkOpen();
    // Returns an empty in-memory Clob from javax.sql.rowset.serial.
    return new javax.sql.rowset.serial.SerialClob(new char[0]);
  }

  public java.sql.Blob createBlob() throws SQLException {
    checkOpen();
    // Returns an empty in-memory Blob from javax.sql.rowset.serial.
    return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
  }

  public java.sql.NClob createNClob() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
  }

  public java.sql.SQLXML createSQLXML() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported.");
  }

  public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("ARRAY is not supported.");
  }

  public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("STRUCT is not supported.");
  }

  /** The connection works on files, so it is valid while it is open. */
  public boolean isValid(int timeout) throws SQLException {
    // A negative timeout is rejected; otherwise the result is just whether the connection is open,
    // and the timeout is not used.
    if (timeout < 0) throw SQLState.SQLException("timeout is negative", 270337);
    return !isClosed();
  }

  /**
   * Client info is kept only in this map, per connection.
   */
  private final Properties clientInfo = new Properties();

  public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
    if (closed) throw new java.sql.SQLClientInfoException();
    // A null value removes the property instead of storing it.
    if (value == null) clientInfo.remove(name); else clientInfo.setProperty(name, value);
  }

  public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
    if (closed) throw new java.sql.SQLClientInfoException();
    // Replaces all entries; a null argument leaves the map empty.
    clientInfo.clear();
    if (properties != null) clientInfo.putAll(properties);
  }

  public String getClientInfo(String name) throws SQLException {
    checkOpen();
    return clientInfo.getProperty(name);
  }

  public Properties getClientInfo() throws SQLException {
    checkOpen();
    Properties copy = new Properties();
    // A copy is returned, so changes by the caller do not reach the connection's own map.
    copy.putAll(clientInfo);
    return copy;
  }

  /** The driver has catalogs and no schemas: the call is ignored, as JDBC allows. */
  public void setSchema(String schema) throws SQLException {
    // Open check only; the schema argument is dropped.
    checkOpen();
  }

  public String getSchema() throws SQLException {
    checkOpen();
    // Always null, since no schema is kept.
    return null;
  }

  public void abort(java.util.concurrent.Executor executor) throws SQLException {
    if (executor == null) throw SQLState.SQLException("executor is null", 270337);
    // An already closed connection schedules nothing.
    if (closed) return;
    executor.execute(new Runnable() {
      public void run() {
        // Close runs on the executor's thread; its errors are dropped.
        try { close(); } catch (SQLException e) { }
      }
    });
  }

  public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("The connection works on files and has no network timeout.");
  }

  public int getNetworkTimeout() throws SQLException {
    checkOpen();
    // 0 is the JDBC value for no timeout.
    return 0;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Unwraps only to a class or interface this object is an instance of; otherwise fails with
    // code 0.
    if (iface.isInstance(this)) return iface.cast(this);
    throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0);
  }

  public boolean isWrapperFor(Class<?> iface) {
    // True exactly when unwrap would succeed for the same interface.
    return iface.isInstance(this);
  }
}
