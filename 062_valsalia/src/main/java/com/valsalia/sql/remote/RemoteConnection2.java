/*
 * Implements a JDBC Connection whose work is carried out by a RemoteConnectionAgent session held
 * in a field. Statement creation, commit, savepoints, catalog changes and the metadata helper
 * queries are forwarded to that session. Settings such as auto-commit, read-only, catalog,
 * isolation and holdability are cached here, and the session is called only when a setter changes
 * the cached value, so getters answer without a round trip. Every statement created here is
 * tracked through a weak reference in openStatements, and close() walks that list to close the
 * statements before stopping the session. Client info, the network timeout and the type map live
 * only in this object.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.SavepointImpl;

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

public class RemoteConnection2 extends com.valsalia.sql.common.AbstractConnection implements Connection
{
 public void resetPending( Vector errs )
 {
 
 }
 /**
  * The agent every forwarding method goes through; finalize sets it to null after closing.
  */
 protected RemoteConnectionAgent session;
 protected int fetchLimit = 1000;
 /**
  * Keeps two related limits: the row limit stored in connectionInfo is the requested value, while
  * fetchLimit is 200 above it; for example, a limit of 500 gives rowLimit 500 and fetchLimit 700.
  */
 private void setFetchLimit( int limit )
 {
    fetchLimit = limit + 200;
    connectionInfo.rowLimit = limit;
 }
  
 public RemoteConnection2( RemoteConnectionAgent session, com.valsalia.global.ConnectionSettings cs, com.valsalia.msg.RemoteStatement remoteStatement ) throws SQLException
 {
    // The superclass is built from the settings and their properties before the session is stored,
    // so its constructor runs while session is still null.
    super( cs, cs.properties, remoteStatement );
    this.session = session;
 }

 public CallableStatement prepareCall( String sql ) throws SQLException
 {
    return prepareCall( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
 }

 public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency ) throws SQLException
 {
    return prepareCall( sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT );
 }

 /**
  * Both shorter overloads end here with forward-only, read-only and close-at-commit defaults. The
  * connection must be open, and the session's statement is registered before it is returned so
  * that close() can close it.
  */
 public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException
 {
    ensureOpen();
    CallableStatement s = session.prepareCall( this, sql, resultSetType, resultSetConcurrency, resultSetHoldability );
    registerStatement( s );
    return s;
 }

 //---------------------------------------------------------------------
 // Various other methods
 //---------------------------------------------------------------------

 public String nativeSQL( String sql ) throws SQLException
 {
    // Returns the text unchanged; no escape translation is done here.
    return sql;
 }

 /**
  * Cached flag that starts true, the JDBC default for a new connection.
  */
 private boolean autoCommit = true;

 public void setAutoCommit( boolean b ) throws SQLException
 {
    // Setting the value already held does nothing: it neither checks that the connection is open
    // nor contacts the session. The cached flag is updated before the session call, so if that
    // call throws, getAutoCommit already reports the new value.
    if( autoCommit != b )
    {
       ensureOpen();
       autoCommit = b;
       session.setAutoCommit( b );
    }
 }

 public boolean getAutoCommit() throws SQLException
 {
    // Answers from the cached flag without asking the session.
    return autoCommit;
 }

 public void commit() throws SQLException
 {
    session.commit();
 }

 public void rollback() throws SQLException
 {
    session.clearClientInfo();
 }

 public void close() throws SQLException
 {
    // Only the first call does any work; closed is set before anything else, so a repeat call
    // returns at once.
    if( closed == false )
    {
       closed = true;
       SQLException se = null;
       
       // Locked so registerStatement and unregisterStatement cannot change the list while it is
       // being emptied.
       synchronized( openStatements )
       {
          int size = openStatements.size();
          // Walks from the end because deleteAt shifts later elements, so removing from the back
          // keeps the remaining indices valid. Each entry is removed whether or not its statement
          // is still reachable.
          for( int i = size - 1; i >= 0; i-- )
          {
             Statement statement  = (Statement)((WeakReference)openStatements.getElement( i )).get();
             	openStatements.deleteAt( i );
                // A null here means the statement was already garbage-collected through its weak
                // reference, so there is nothing to close.
                if( statement != null )
                {
                   try
                   {
                      statement.close();
                   }
                   catch( SQLException e )
                   {
                     // Chains failures so each new exception points to the one caught before it.
                     // With failures at indices 3 and then 1, the thrown exception is index 1's,
                     // with index 3's as its next exception; closing carries on after any failure.
                     e.setNextException( se );
                     se = e;
                   }
                }
             }
       }                              
       
       // Runs after all statements are handled, whether or not any of them failed; a collected
       // exception is thrown only after the session is stopped and any listener is told.
       session.stop();
       if( listener != null )
         doTransaction( 201, this );
       if( se != null )
         throw se;
    }
 }

 protected void finalize()
 {
    try
    {
       // Close errors are dropped, since a garbage-collection run has no caller to report them to;
       // the references are cleared afterwards.
       close();
    }
    catch( SQLException e )
    {
    }
    metaData = null;
    openStatements = null;
    session = null;
 }

 public boolean isClosed() throws SQLException
 {
    // The session is asked only while this object still thinks it is open. Once closed is true it
    // stays true, and later calls answer from the field. The listener gets the same code close()
    // uses, on the call that first sees the session closed.
    if( closed == false )
    {
       closed = session.isClosed();
       if( closed == true && listener != null )
         listener.doTransaction( 201, this );
    }
    return closed;
 }

 /**
  * Built lazily by getMetaData and then reused for the life of the connection.
  */
 private transient DatabaseMetaData metaData = null;

 public DatabaseMetaData getMetaData() throws SQLException
 {
    // Requires an open connection even when the metadata object already exists.
    ensureOpen();
    if( metaData == null )
      metaData = new RemoteConnectionMetaData( this, connectionInfo.database );
    return metaData;
 }

 private boolean readOnly = false;

 public void setReadOnly( boolean b ) throws SQLException
 {
    // Unlike setAutoCommit and setCatalog, this does not check that the connection is open; a
    // changed value is cached and then sent to the session.
    if( readOnly != b )
    {
       this.readOnly = b;
       session.setReadOnly( b );
    }
 }

 public boolean isReadOnly() throws SQLException
 {
    return readOnly;
 }

 private String catalog=null;

 public void setCatalog( String catalog ) throws SQLException
 {
    // Compared by reference, not by equals, so an equal string held in a different object still
    // goes to the session; passing null when the catalog is already null does nothing.
    if( this.catalog != catalog )
    {
       ensureOpen();
       this.catalog = catalog;
       session.setCatalog( catalog );
    }
 }

 public String getCatalog() throws SQLException
 {
    return catalog;
 }

 /**
  * The level reported by getTransactionIsolation until a setter changes it; this starting value is
  * not read from the session.
  */
 private int transactionIsolation = TRANSACTION_READ_UNCOMMITTED;

 public void setTransactionIsolation( int level ) throws SQLException
 {
    // Only a change is forwarded, and the value is not checked against the Connection isolation
    // constants.
    if( transactionIsolation != level )
    {
       transactionIsolation = level;
       session.setHoldability( level );
    }
 }

 public int getTransactionIsolation() throws SQLException
 {
    return transactionIsolation;
 }

 /** * SQL 警告对象通过 getWarnings 方法检索。检索警告就像从检索正确的语句对象的 getWarnings
  * * 方法或从检索 CallableStatement 或 PreparedStatement 对象的 getWarnings 方法得到连接报告
  * * 警告。对执行语句方法（如执行、 executeQuery 和 executeUpdate ） ，语句对象上之前的警告被清除新
  * * 护理。这意味着如果你将要处理一些结果集的循环，你需要调用语句的 getWarnings 方法之前每调用 next
  * * 方法来确保你要检查它们。*/
 public SQLWarning getWarnings() throws SQLException
 {
    return session.getWarnings();
 }

 /**清除此 Connection 对象报告的所有警告。在调用该方法之后，getWarnings 将返回 null，
    * 直到此 Connection 对象上报告了新的警告。 */
 public void clearWarnings() throws SQLException
 {
   session.clearWarnings();
 }

//--------------------------JDBC 2.0-----------------------------

 /**创建一个 Statement 对象，用来将 SQL 语句发送到数据库。不带参数的 SQL 语句通常使用 Statement 对象执行。如果申请同一 SQL 语句多次执行,从性能考虑应使用 PreparedStatement 类。
    * 结果集被用来生成 ResultSet 对象时，默认情况下将具有给定的类型和给定的并发性。注意，在散布式事务中，hold-over 结果集的行为是不确定的。对于 Statement 对象生成的 ResultSet 对象，很可能自动将它作为当前事务的一部分，因而出现这种情况。
    * 结果集类型:
 *  ResultSet.TYPE_FORWARD_ONLY
 *  ResultSet.TYPE_SCROLL_INSENSITIVE
 *  ResultSet.TYPE_SCROLL_SENSITIVE
    * 结果集并发性：
     * ResultSet.CONCUR_READ_ONLY
 *  ResultSet.CONCUR_UPDATABLE    *    */
 public Statement createStatement() throws SQLException
 {
    return createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
 }

 /**创建一个 Statement 对象，能够生成具有给定类型和并发性的 ResultSet 对象。注意，在散布式事务中，hold-over 结果集的行为是不确定的。对于 Statement 对象生成的 ResultSet 对象，很可能自动将它作为当前事务的一部分，因而出现这种情况。
    * ResultSet 对象的类型参数：
     * `ResultSet'.TYPE_FORWARD_ONLY
     * `ResultSet'.TYPE_SCROLL_INSENSITIVE
     * `ResultSet'.TYPE_SCROLL_SENSITIVE    *   
     @param resultSetType 结果集类型
@param resultSetConcurrency 并发类型 返回值：含有任何数量的功能的参数的新的 Statement 对象    */
 public Statement createStatement( int resultSetType, int resultSetConcurrency ) throws SQLException
 {
    return createStatement( resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT );
 }

 /**创建一个 Statement 的对象，该对象能生成 ResultSet 对象，并且具有前面两种类方法中的第三方法指定的类型和并发性
    * （*） ResultSet.TYPE_FORWARD_ONLY -- 非可滚动的游标
    * （*） ResultSet.TYPE_SCROLL_INSENSITIVE -- 可以滚动的但通常不受 ResultSet 底层数据更改的影
    * （*） ResultSet.TYPE_SCROLL_SENSITIVE -- 可以滚动的，并受 ResultSet 底层数据更改的影响


    * 结果集并发性：    * （*） ResultSet.CONCUR_READ_ONLY   -- 不可以更新的 ResultSet   * （*） ResultSet.CONCUR_UPDATABLE -- 可以更新的 ResultSet    */
 public Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException
 {
    // Same open check, registration and return order as prepareCall; the two-argument overload
    // defaults holdability to close-at-commit.
    ensureOpen();
    Statement s = session.createStatement( this, resultSetType, resultSetConcurrency, resultSetHoldability );
    registerStatement( s );
    return s;
 }


 //-------------------------JDBC 2.0-----------------------------

 public PreparedStatement prepareStatement( final String sqlpre ) throws SQLException
 {
    return prepareStatement( sqlpre, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
 }

 public PreparedStatement prepareStatement( final String sqlpre, int resultSetType, int resultSetConcurrency ) throws SQLException
 {
    return prepareStatement( sqlpre, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT );
 }

 public PreparedStatement prepareStatement( final String sqlpre, int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException
 {
    // Plain preparation passes Boolean.TRUE in the last slot.
    return prepareInternal( sqlpre, resultSetType, resultSetConcurrency, resultSetHoldability, Boolean.TRUE );
 }


 /**
  * Shared by every prepareStatement overload. The tf argument is handed to the session untouched
  * and, from the callers shown, is Boolean.TRUE, null, an int[] of column indexes or a String[] of
  * column names.
  */
 private PreparedStatement prepareInternal( final String sqlpre, int resultSetType, int resultSetConcurrency, int resultSetHoldability, Object tf ) throws SQLException
 {
    ensureOpen();
    PreparedStatement s = session.prepareStatement( this, sqlpre, resultSetType, resultSetConcurrency, resultSetHoldability, tf );
    registerStatement( s );
    return s;
 }


 /**获取与此 Connection 对象关联的类型映射*/
 public Map getTypeMap() throws SQLException
 {
    // Created on demand, so this never returns null, even after setTypeMap(null). The stored map
    // itself is returned, so a caller's changes to it are kept.
    if( typeMap == null )
      typeMap = new HashMap( 0 );
    return typeMap;
 }

 private Map typeMap = null;

 public void setTypeMap( Map typeMap ) throws SQLException
 {
    // Keeps the caller's map object itself, not a copy.
    this.typeMap = typeMap;
 }

 protected String getCurrentDatabase()
 {
    return connectionInfo.database;
 }

 private static final int STATEMENT_CACHE_SIZE = 32;
 /**
  * Each element is a WeakReference to a statement built by this connection, and all access is
  * synchronized on the list itself.
  */
 private ObjectArrayList openStatements = new ObjectArrayList( 10 );

 private void registerStatement( Statement statement )
 {
    synchronized( openStatements )
    {
       // A weak reference lets a statement the caller has dropped be collected without the
       // connection holding it alive; close() then finds that reference empty.
       WeakReference wk = new WeakReference( statement );
       openStatements.add( wk );
    }
 }

 protected void unregisterStatement( Statement statement )
 {
    synchronized( openStatements )
    {
       openStatements.remove( statement );
    }
 }

 private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

 public void setHoldability( int holdability ) throws SQLException
 {
     // Checked before the no-change test, so any value other than these two constants throws,
     // while passing the current value again does nothing.
     if( holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT )
       throw ErrorFactory.create( "Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT", 139299 );
    if( this.holdability != holdability )
    {
       this.holdability = holdability;
       session.setTransactionIsolation( holdability );
    }
 }

 public int getHoldability() throws SQLException
 {
    return holdability;
 }

 public Savepoint setSavepoint() throws SQLException
 {
   // The session replies with an array whose element 0 is an int[] holding the savepoint id at
   // index 0, and whose element 1 is the name. Any other shape makes these casts throw
   // ClassCastException or ArrayIndexOutOfBoundsException.
   Object[] rs = session.getPendingResults();
   int[] id = ((int[])(rs[0]));
   String s = (String)rs[1];
   return SavepointImpl.create(id[0], s);
 }

 public Savepoint setSavepoint( String name ) throws SQLException
 {
   // Same reply shape as setSavepoint(): the id is the first int of element 0 and the name is
   // element 1.
   Object[] rs = session.fetchMetadata( name );
   return SavepointImpl.create( ((int[])(rs[0]))[0], ((String)rs[1]) );
 }

 public void rollback( Savepoint savepoint ) throws SQLException
 {
    // A null savepoint is rejected before the session is contacted.
    if( savepoint == null )
      throw ErrorFactory.create( "savepoint is null", 139299 );
    session.setClientInfoEntry( savepoint.getSavepointId(), savepoint.getSavepointName() );
 }

 public void releaseSavepoint( Savepoint savepoint ) throws SQLException
 {
    if( savepoint == null )
      throw ErrorFactory.create( "savepoint is null", 139299 );
    session.setSavepointName( savepoint.getSavepointId(), savepoint.getSavepointName() );
 }

 public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys ) throws SQLException
 {
    // Only RETURN_GENERATED_KEYS becomes Boolean.TRUE; NO_GENERATED_KEYS or any other int becomes
    // null.
    return prepareInternal( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, ( autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ) ? Boolean.TRUE : null );
 }

 public PreparedStatement prepareStatement( String sql, int[] columnIndexes ) throws SQLException
 {
    // The index array goes to the session in the same slot as the Boolean, with the forward-only,
    // read-only and close-at-commit defaults.
    return prepareInternal( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, columnIndexes );
 }

 public PreparedStatement prepareStatement( String sql, String[] columnNames ) throws SQLException
 {
    return prepareInternal( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, columnNames );
 }

 protected String getServerVersion()
 {
    try
    {
       // Returns whatever the session call yields; if that call throws, a fixed fallback string is
       // returned and the error is dropped.
       return session.getUserName();
    }
    catch( SQLException ex )
    {
      return "HXTT Remote JDBC package";
    }
 }

 protected String getServerInfo()
 {
    try
    {
       return session.getUserName();
    }
    catch( SQLException ex )
    {
      return "HXTT Remote JDBC package";
    }
 }

 protected ObjectArrayList getTablesByTypes( String catalog, String schema, String table, String[] types ) throws SQLException
 {
    // Each of these metadata helpers passes its arguments through unchanged and returns the
    // session's list as is, with no open check and no caching.
    return session.getTables( catalog, schema, table, types );
 }


 protected ObjectArrayList getColumnsByName( String catalog, String schema, String table, String column ) throws SQLException
 {
    return session.getColumns( catalog, schema, table, column );
 }

 protected ObjectArrayList getIndexInfo( String catalog, String schema, String table, String column ) throws SQLException
 {
    return session.getPrimaryKeys( catalog, schema, table, column );
 }
 
 protected ObjectArrayList getSchemas( String catalog, String schemaPattern ) throws SQLException
 {
   return session.getSchemas( catalog, schemaPattern );
 }
 
 protected ObjectArrayList getTypeInfo() throws SQLException
 {
    return session.getTypeInfo();
 }

 protected ObjectArrayList getExportedKeys() throws SQLException
 {
    return session.getTableTypes();
 }
 
 protected ObjectArrayList getCatalogs() throws SQLException
 {
    return session.getCatalogs();
 }

 protected ObjectArrayList getBestRowIdentifier( String catalog, String schema, String table, boolean dummy, boolean dummy5 ) throws SQLException
 {
    return session.getIndexInfo( catalog, schema, table, dummy, dummy5 );
 }

 protected ObjectArrayList getPrimaryKeys( String catalog, String schema, String table ) throws SQLException
 {
    return session.getProcedures( catalog, schema, table );
 }

 protected ObjectArrayList getIndexes( String catalog, String schema, String table, int dummy, boolean dummy5 ) throws SQLException
 {
    return session.getBestRowIdentifier( catalog, schema, table, dummy, dummy5 );
 }

 protected ObjectArrayList getTablePrivileges( String catalog, String schema, String table ) throws SQLException
 {
    return session.getExportedKeys( catalog, schema, table );
 }

 protected ObjectArrayList getColumnPrivileges( String catalog, String schema, String table ) throws SQLException
 {
    return session.getImportedKeys( catalog, schema, table );
 }

 protected ObjectArrayList getSuperTables( String catalog, String schema, String table ) throws SQLException
 {
    return session.getCrossReference( catalog, schema, table );
 }

 protected ObjectArrayList getProcedureColumns( String catalog, String schema, String table ) throws SQLException
 {
    return session.getUDTs( catalog, schema, table );
 }

 protected ObjectArrayList getForeignKeys( String pcatalog, String pschema, String ptable, String fcatalog, String fschema, String ftable ) throws SQLException
 {
    return session.getSuperTables( pcatalog, pschema, ptable, fcatalog, fschema, ftable );
 }

 protected ObjectArrayList getUdtsByTypes( String catalog, String schemaPattern, String typeNamePattern, int[] types ) throws SQLException
 {
    return session.getVersionColumns( catalog, schemaPattern, typeNamePattern, types );
 }
 
 protected ObjectArrayList getVersionColumns( String catalog, String schema, String table ) throws SQLException
 {
    return session.getFunctions( catalog, schema, table );
 }
 
 protected ObjectArrayList getSuperTypes( String catalog, String schemaPattern, String typeNamePattern, String dbName ) throws SQLException
 {
   return session.getProcedureColumns( catalog, schemaPattern, typeNamePattern, dbName );
 }   

 // The methods JDBC 4 added to Connection: client info is kept by this connection, the network
 // timeout is kept for getNetworkTimeout, schemas are not set apart from catalogs (setSchema changes
 // nothing, getSchema gives null), BLOB and CLOB are the JDK's serial ones, and arrays, structs,
 // NCLOBs and SQLXML values are not supported.
 private final java.util.Properties clientInfo = new java.util.Properties();
 /**
  * Starts at zero, which JDBC uses to mean no timeout, until setNetworkTimeout stores a value.
  */
 private int networkTimeout;

 public boolean isValid( int timeout ) throws SQLException
 {
   // The timeout only has to be non-negative, and zero is accepted. It does not bound the check,
   // which is just !isClosed() and may ask the session once while the connection is still thought
   // open.
   if( timeout < 0 )
     throw ErrorFactory.create( "timeout can't be negative", 139299 );
   return !isClosed();
 }

 public void setClientInfo( String name, String value ) throws java.sql.SQLClientInfoException
 {
   // A null value removes the entry, since Properties cannot hold null values; a null name makes
   // the underlying Hashtable throw NullPointerException.
   if( value == null )
     clientInfo.remove( name );
   else
     clientInfo.setProperty( name, value );
 }

 public void setClientInfo( java.util.Properties properties ) throws java.sql.SQLClientInfoException
 {
   // Replaces rather than merges: old entries are cleared first, and a null argument leaves the
   // set empty.
   clientInfo.clear();
   if( properties != null )
     clientInfo.putAll( properties );
 }

 public String getClientInfo( String name ) throws SQLException
 {
   return clientInfo.getProperty( name );
 }

 public java.util.Properties getClientInfo() throws SQLException
 {
   // Returns a copy, so changes to the result do not reach this connection's client info.
   java.util.Properties properties = new java.util.Properties();
   properties.putAll( clientInfo );
   return properties;
 }

 public java.sql.Blob createBlob() throws SQLException
 {
   ensureOpen();
   // Each call gives a new, empty, in-memory blob held locally, and the connection must be open.
   return new javax.sql.rowset.serial.SerialBlob( new byte[0] );
 }

 public java.sql.Clob createClob() throws SQLException
 {
   ensureOpen();
   return new javax.sql.rowset.serial.SerialClob( new char[0] );
 }

 public java.sql.NClob createNClob() throws SQLException
 {
   throw new java.sql.SQLFeatureNotSupportedException( "NClob is not supported" );
 }

 public java.sql.SQLXML createSQLXML() throws SQLException
 {
   throw new java.sql.SQLFeatureNotSupportedException( "SQLXML is not supported" );
 }

 public java.sql.Array createArrayOf( String typeName, Object[] elements ) throws SQLException
 {
   throw new java.sql.SQLFeatureNotSupportedException( "Array is not supported" );
 }

 public java.sql.Struct createStruct( String typeName, Object[] attributes ) throws SQLException
 {
   throw new java.sql.SQLFeatureNotSupportedException( "Struct is not supported" );
 }

 public void setSchema( String schema ) throws SQLException
 {
   ensureOpen();
 }

 public String getSchema() throws SQLException
 {
   ensureOpen();
   return null;
 }

 public void abort( java.util.concurrent.Executor executor ) throws SQLException
 {
   // The executor must be non-null but is not used: closing runs on the calling thread, and
   // exceptions from close() reach the caller.
   if( executor == null )
     throw ErrorFactory.create( "executor is null", 139299 );
   close();
 }

 public void setNetworkTimeout( java.util.concurrent.Executor executor, int milliseconds ) throws SQLException
 {
   // The executor is neither checked nor used; only a negative timeout is rejected.
   if( milliseconds < 0 )
     throw ErrorFactory.create( "timeout can't be negative", 139299 );
   networkTimeout = milliseconds;
 }

 public int getNetworkTimeout() throws SQLException
 {
   return networkTimeout;
 }

 public <T> T unwrap( Class<T> iface ) throws SQLException
 {
   // Only this object itself can be unwrapped; a null iface throws NullPointerException from
   // isInstance.
   if( iface.isInstance( this ) )
     return iface.cast( this );
   throw ErrorFactory.create( "Not a wrapper for " + iface.getName(), 139299 );
 }

 public boolean isWrapperFor( Class<?> iface ) throws SQLException
 {
   return iface.isInstance( this );
 }
}
