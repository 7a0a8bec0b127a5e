package com.valsalia.sql.remote;

import java.util.concurrent.Executor;
import java.util.Properties;
import java.sql.SQLClientInfoException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Clob;
import java.sql.Blob;
import java.sql.Array;
import java.sql.Struct;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.sql.DorlafenConnectionBase;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

/**
 * Client-side Connection that forwards every JDBC call to the object held in remote. Each
 * RemoteException becomes an SQLException with code 655616, and statements and metadata from the
 * remote side are wrapped with this connection as owner.
 */
public class RemoteConnection extends DorlafenConnectionBase implements Connection
{

  // 远程连接不收集任何项.
  public void collectItems(Vector items)
  {
  }
  /**
   * Assigned only by the constructor and cleared by finalize. Every forwarding method dereferences
   * it without a null check.
   */
  private RemoteConnectionStub remote = null;
  private int mode = 1;
  /**
   * 构造函数.
   *
   * @param remote the remote object.
   * @param properties the connection properties.
   * @param pm EventTarget
   */
  public RemoteConnection(RemoteConnectionStub remote,
                          ConnectionProperties properties,
                          EventTarget pm)
  {
    // remote is still null while the base constructor runs.
    super(properties,pm);
    this.remote = remote;
  }

  /**
   * 产生一个 <code>Statement</code>对象, 用于发送SQL语句到数据库.
   *
   * @exception SQLException SQL 错误
   * @return a new default Statement object
   */
  public Statement createStatement() throws SQLException
  {
    try
    {
      // The remote statement is returned inside a StatementWrapper that is given this connection,
      // never returned raw.
      return new StatementWrapper(this,remote.createStatement());
    }
    catch (RemoteException e)
    {
      // Only RemoteException is converted here. Other exceptions from the remote call, such as
      // SQLException, reach the caller as thrown.
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 创建一个PreparedStatement对象用于发送带参数的SQL语句.
   *
   * @param sql 一个SQL语句,而可能包含一个或者多个<code>'?'</code>参数占位符.
   * @return 一个包含预编译SQL声明的新的预期声明
   * @throws SQLException 数据库错误
   */
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    try
    {
      // Prepared statements use RemotePreparedStatement2 and callable ones
      // RemoteCallableStatement2, each bound to this connection.
      return new RemotePreparedStatement2(this,remote.prepareStatement(sql));
    }
    catch (RemoteException e)
    {
     throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * prepareCall
   *
   * @param sql String
   * @return CallableStatement
   * @throws SQLException
   */
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    try
    {
      return new RemoteCallableStatement2(this,remote.prepareCall(sql));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**
   * 调用远程连接的nativeSQL.
   *
   * @param sql a SQL statement that may contain one or more '?' parameter
   * placeholders
   * @exception SQLException if a database access error occurs
   * @return the native form of this statement
   */
  public String nativeSQL(String sql) throws SQLException
  {
    try
    {
      // Every getter in this class asks the remote side each time, and no value is cached locally.
      return remote.nativeSQL(sql);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 设置自动提交模式.
   *
   * @param autoCommit true enables auto-commit; false disables it
   * @exception SQLException if a database access error occurs
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    try
    {
      // The mode is changed only on the remote side, and this class keeps no copy of it.
      remote.setAutoCommit(autoCommit);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 检索自动提交模式的状态
   *
   * @exception SQLException if a database access error occurs
   * @return the current state of the auto-commit mode
   * @see #setAutoCommit
   */
  public boolean getAutoCommit() throws SQLException
  {
    try
    {
      return remote.getAutoCommit();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 提交对数据库的更改
   *
   * @exception SQLException SQL 错误
   * @see #setAutoCommit
   */
  public void commit() throws SQLException
  {
    try
    {
      // A failed commit carries the same code 655616 as any other failed call, so callers cannot
      // tell them apart by code alone.
      remote.commit();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 回滚任何更改 DBMS 在当前事务
   *
   * @exception SQLException SQL 错误
   * @see #setAutoCommit
   */
  public void rollback() throws SQLException
  {
    try
    {
      remote.rollback();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**
   * 关闭远程连接, 并通知父对象.
   *
   * @exception SQLException SQL 错误
   */
  protected void onClose() throws SQLException
  {
    try
    {
      // The parent is notified with event 201 in the finally block, so it learns of the close even
      // when remote.close() throws. That exception is still thrown after the notification.
      remote.close();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
    finally
    {
      if(parent!=null)
      {
        parent.handleEvent(201,this);
      }
    }
  }
  protected void finalize()
  {
    try
    {
      // Errors from close() are ignored here, and remote is dropped even when close fails.
      close();
    }
    catch (SQLException e)
    {
    }
    remote = null;
  }
  /**
   * 检查是否连接已经关闭.
   * @return true if the connection is closed; false if it's still open
   * @throws SQLException SQL 错误
   */
  public boolean isClosed()
      throws SQLException
  {
    // The local state is checked first, so a connection already closed here never contacts the
    // remote side.
    boolean ret = super.isClosed();
    if (!ret)
    {
      try
      {
        ret = remote.isClosed();
      }
      catch (RemoteException e)
      {
        throw SqlErrors.createSqlExceptionFromCause(e,655616);
      }
      if (ret)
      {
        // When the remote side reports closed, close() is called so the local state matches. An
        // exception from close() propagates out of isClosed.
        close();
      }
    }
    return ret;
  }
  /**
   * 得到元数据信息。
   * @return DatabaseMetaData
   * @throws SQLException SQL 错误
   */
  public DatabaseMetaData getMetaData()
      throws SQLException
  {
    try
    {
      // Metadata is wrapped in ClientDatabaseMetaData with this connection, so the remote metadata
      // object is not returned directly.
      return new ClientDatabaseMetaData(this,remote.getMetaData());
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 调用远程连接的setReadOnly.
   * @param readOnly true enables read-only mode; false disables it
   * @throws SQLException SQL 错误
   */
  public void setReadOnly(boolean readOnly)
      throws SQLException {
    try
    {
      remote.setReadOnly(readOnly);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 调用远程连接的isReadOnly.
   * @return the value of the remote isReadOnly.
   * @throws SQLException SQL 错误
   */
  public boolean isReadOnly() throws SQLException {
    try
    {
      return remote.isReadOnly();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 设置当前目录.
   * @param catalog catalog
   * @exception SQLException SQL 错误
   */
  public void setCatalog(String catalog) throws SQLException
  {
    try
    {
      // catalog is forwarded as given, without a null check here.
      remote.setCatalog(catalog);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 得到一个当前目录名.
   * @return 当前目录名 or null.
   * @exception SQLException SQL 错误
   */
  public String getCatalog() throws SQLException
  {
    try
    {
      return remote.getCatalog();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 试着改变事务隔离水平为所给定的.
   * @param level 转变级别, 可以接受下面中的一个 TRANSACTION_READ_UNCOMMITTED,
   * TRANSACTION_READ_COMMITTED, TRANSACTION_REPEATABLE_READ, 或者
   * TRANSACTION_SERIALIZABLE.
   * @throws SQLException SQLException
   */
  public void setTransactionIsolation(int level) throws SQLException
  {
    try
    {
      // level is forwarded without validation, so an unsupported level is for the remote side to
      // reject.
      remote.setTransactionIsolation(level);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 得到当前事务的隔离级别
   * @return TRANSACTION_* 常数定义于 <code>Connection</code>
   * @exception SQLException SQL 错误
   * @see Connection
   */
  public int getTransactionIsolation() throws SQLException
  {
    try
    {
      return remote.getTransactionIsolation();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 得到第一个警告报告给一调用这个方法的连接.
   *
   * @return the first SQLWarning reported or null
   * @exception SQLException SQLException
   */
  public SQLWarning getWarnings() throws SQLException
  {
    try
    {
      // Warnings come straight from the remote call and are not wrapped.
      return remote.getWarnings();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 去除任何报告给一个调用这个方法的连接的警告.
   *
   * @exception SQLException SQLException
   */
  public void clearWarnings() throws SQLException
  {
    try
    {
      // Clearing happens remotely, so a later getWarnings sees the result only through the remote
      // side.
      remote.clearWarnings();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * Return the map of alias-type mappings.
   * @return the map of alias-type mappings.
   * @throws SQLException SQLException
   */
  public Map getTypeMap()
      throws SQLException {
    try
    {
      // The map is passed to and from the remote call as it is, with no conversion in this class.
      return remote.getTypeMap();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * 设置alias-type的映射.
   * @param typeMap typeMap
   * @throws SQLException SQLException
   */
  public void setTypeMap(Map typeMap) throws SQLException
  {
    try
    {
      remote.setTypeMap(typeMap);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * prepareStatement
   * @param sql String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @return PreparedStatement
   * @throws SQLException SQLException
   */
  public PreparedStatement prepareStatement(String sql, int resultSetType,int resultSetConcurrency)
      throws SQLException
  {
    try
    {
      // This three-argument form forwards type and concurrency, as prepareCall with the same
      // parameters does.
      return new RemotePreparedStatement2(this,remote.prepareStatement(sql,resultSetType,resultSetConcurrency));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * createStatement
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @return Statement
   * @throws SQLException SQLException
   */
  public Statement createStatement(int resultSetType,int resultSetConcurrency)
      throws SQLException
  {
    try
    {
      return new StatementWrapper(this,remote.createStatement(resultSetType,resultSetConcurrency));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  /**
   * prepareCall. 结果集类型和并发类型传给远程连接.
   * @param sql String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @return CallableStatement
   * @throws SQLException SQLException
   */
  public CallableStatement prepareCall(String sql, int resultSetType,int resultSetConcurrency)
      throws SQLException
  {
    try
    {
      return new RemoteCallableStatement2(this,remote.prepareCall(sql,resultSetType,resultSetConcurrency));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }
  //------------------------- JDBC 3.0 -----------------------------------




   /**changes the holdability of <code>ResultSet</code> objects
   * created using this <code>Connection</code> object to the given
   * holdability.
   * @param holdability a <code>ResultSet</code> holdability constant;
   *        one of <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
   *        <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
   * @exception SQLException SQL 错误
   */
  public void setHoldability(int holdability) throws SQLException
  {
    try
    {
      // Holdability is stored only on the remote side.
      remote.setHoldability(holdability);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**Retrieves the current holdability of <code>ResultSet</code> objects
   * created using this <code>Connection</code> object.
   *
   * @return the holdability, one of
   *        <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
   *        <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
   * @throws SQLException if a database access error occurs
   */
  public int getHoldability() throws SQLException
  {
    try
    {
      return remote.getHoldability();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


   /**creates an unnamed savepoint in the current transaction and
   * returns the new <code>Savepoint</code> object that represents it.
   *
   * @return the new <code>Savepoint</code> object
   * @exception SQLException SQL 错误
   */
  public Savepoint setSavepoint() throws SQLException
  {
    try
    {
      // Savepoint objects come from the remote side and are passed back to it as they are in
      // rollback and releaseSavepoint.
      return remote.setSavepoint();
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**
   * creates a savepoint with the given name in the current transaction
   * and returns the new <code>Savepoint</code> object that represents it.
   *
   * @return the new <code>Savepoint</code> object
   * @param name 保存点的名字
   * @exception SQLException SQL 错误
   */
  public Savepoint setSavepoint(String name) throws SQLException
  {
    try
    {
      return remote.setSavepoint(name);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**undoes all changes made after the given <code>Savepoint</code> object
   * was set.
   *
   * @param savepoint the <code>Savepoint</code> object to roll back to
   * @throws SQLException if a database access error occurs or
   * the <code>Savepoint</code> object is no longer valid
   * @see Savepoint
   * @see #rollback
   */
  public void rollback(Savepoint savepoint) throws SQLException
  {
    try
    {
      // A Savepoint from another connection is forwarded as well, and rejecting it is left to the
      // remote side.
      remote.rollback(savepoint);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**
   * removes the given <code>Savepoint</code> object from the current
   * transaction.
   *
   * @param savepoint the <code>Savepoint</code> object to be removed
   * @throws SQLException if a database access error occurs or
   * the given <code>Savepoint</code> object is not a valid
   * savepoint in the current transaction
   */
  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    try
    {
      remote.releaseSavepoint(savepoint);
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


   /**creates a <code>Statement</code> object that will generate
   * <code>ResultSet</code> objects with the given type, concurrency,
   * and holdability.
   *
   * @param resultSetType one of the following <code>ResultSet</code>
   *        constants:
   *         <code>ResultSet.TYPE_FORWARD_ONLY</code>,
   *         <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
   *         <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
   * @param resultSetConcurrency one of the following <code>ResultSet</code>
   *        constants:
   *        <code>ResultSet.CONCUR_READ_ONLY</code> or
   *        <code>ResultSet.CONCUR_UPDATABLE</code>
   * @param resultSetHoldability one of the following <code>ResultSet</code>
   *        constants:
   *         <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
   *         <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
   * @return a new <code>Statement</code> object that will generate
   *          <code>ResultSet</code> objects with the given type,
   *          concurrency, and holdability
   * @exception SQLException SQL 错误
   */
  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency,
                                   int resultSetHoldability)
      throws SQLException
  {
    try
    {
      return new StatementWrapper(this,remote.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**Creates a <code>PreparedStatement</code> object with the given type,
   * concurrency, and holdability.
   *
   * @param sql an SQL statement that may contain one or more '?' IN
   *        parameter placeholders.
   * @param resultSetType one of the following <code>ResultSet</code>
   *        constants:
   *         <code>ResultSet.TYPE_FORWARD_ONLY</code>,
   *         <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
   *         <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
   * @param resultSetConcurrency one of the following <code>ResultSet</code>
   *        constants:
   *        <code>ResultSet.CONCUR_READ_ONLY</code> or
   *        <code>ResultSet.CONCUR_UPDATABLE</code>
   * @param resultSetHoldability one of the following <code>ResultSet</code>
   *        constants:
   *         <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
   *         <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
   * @return a new <code>PreparedStatement</code> object
   * @exception SQLException SQL 错误
   */
  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType,
                                            int resultSetConcurrency,
                                            int resultSetHoldability)
      throws SQLException
  {
    try
    {
      return new RemotePreparedStatement2(this,remote.prepareStatement(sql,resultSetType, resultSetConcurrency, resultSetHoldability));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**  Creates a <code>CallableStatement</code> object with the given type,
   * concurrency, and holdability.
   *
   * @param sql a <code>String</code> object that is the SQL statement to
   *            be sent to the database; may contain one or more '?' IN
   *            parameters
   * @param resultSetType one of the following <code>ResultSet</code>
   *        constants:
   *         <code>ResultSet.TYPE_FORWARD_ONLY</code>,
   *         <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
   *         <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
   * @param resultSetConcurrency one of the following <code>ResultSet</code>
   *        constants:
   *        <code>ResultSet.CONCUR_READ_ONLY</code> or
   *        <code>ResultSet.CONCUR_UPDATABLE</code>
   * @param resultSetHoldability one of the following <code>ResultSet</code>
   *        constants:
   *         <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
   *         <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
   * @return a new <code>CallableStatement</code> object
   * @exception SQLException SQL 错误
   */
  public CallableStatement  prepareCall(String sql,
                                        int resultSetType,
                                        int resultSetConcurrency,
                                        int resultSetHoldability)
      throws SQLException
  {
    try
    {
      // Unlike the three-argument overload, this one also forwards holdability.
      return new RemoteCallableStatement2(this,remote.prepareCall(sql,resultSetType,resultSetConcurrency, resultSetHoldability));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**
   * Creates a <code>PreparedStatement</code> object with the given
   * auto-generated keys flag.
   *
   * @param sql an SQL statement that may contain one or more '?' IN
   *            parameter placeholders
   * @param autoGeneratedKeys a flag indicating whether auto-generated keys
   *        should be made available for retrieval;
   *         one of the following constants:
   *         <code>Statement.RETURN_GENERATED_KEYS</code> or
   *         <code>Statement.NO_GENERATED_KEYS</code>
   * @return a <code>PreparedStatement</code> object
   * @exception SQLException SQL 错误
   */
  public PreparedStatement prepareStatement(String sql,int autoGeneratedKeys) throws SQLException
  {
    try
    {
      return new RemotePreparedStatement2(this,remote.prepareStatement(sql,autoGeneratedKeys));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /**
   * Creates a <code>PreparedStatement</code> object with the given array
   * of column indexes for auto-generated keys.
   *
   * @param sql an SQL statement that may contain one or more '?' IN
   *            parameter placeholders
   * @param columnIndexes an array of column indexes indicating the columns
   *        that should be returned from the inserted row
   * @return a <code>PreparedStatement</code> object
   * @exception SQLException SQL 错误
   */
  public PreparedStatement prepareStatement(String sql,int[] columnIndexes) throws SQLException
  {
    try
    {
      // The array is handed to the remote call without a null or bounds check here.
      return new RemotePreparedStatement2(this,remote.prepareStatement(sql, columnIndexes));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  /** Creates a <code>PreparedStatement</code> object with the given array
   * of column names for auto-generated keys.
   *
   * @param sql an SQL statement that may contain one or more '?' IN
   *            parameter placeholders
   * @param columnNames an array of column names indicating the columns
   *        that should be returned from the inserted row
   * @return a <code>PreparedStatement</code> object
   * @exception SQLException SQL 错误
   */
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    try
    {
      return new RemotePreparedStatement2(this,remote.prepareStatement(sql, columnNames));
    }
    catch (RemoteException e)
    {
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  // ---- JDBC 4 members ----

  public void abort(Executor executor) throws SQLException {
    close();
  }

  public Array createArrayOf(String name, Object[] objects) throws SQLException {
    throw new SQLFeatureNotSupportedException("createArrayOf");
  }

  public Blob createBlob() throws SQLException {
    throw new SQLFeatureNotSupportedException("createBlob");
  }

  public Clob createClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("createClob");
  }

  public NClob createNClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("createNClob");
  }

  public SQLXML createSQLXML() throws SQLException {
    throw new SQLFeatureNotSupportedException("createSQLXML");
  }

  public Struct createStruct(String name, Object[] objects) throws SQLException {
    throw new SQLFeatureNotSupportedException("createStruct");
  }

  public Properties getClientInfo() throws SQLException {
    try {
      return remote.getClientInfo();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public String getClientInfo(String columnLabel) throws SQLException {
    try {
      return remote.getClientInfo(columnLabel);
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public int getNetworkTimeout() throws SQLException {
    return 0;
  }

  public String getSchema() throws SQLException {
    try {
      return remote.getSchema();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isValid(int columnIndex) throws SQLException {
    try {
      return remote.isValid(columnIndex);
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isWrapperFor(Class<?> type) throws SQLException {
    return type.isInstance(this);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    try {
      remote.setClientInfo(properties);
    } catch (RemoteException e) {
      throw new SQLClientInfoException(e.toString(), null, e);
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), null, e);
    }
  }

  public void setClientInfo(String parameterName, String string) throws SQLClientInfoException {
    try {
      remote.setClientInfo(parameterName, string);
    } catch (RemoteException e) {
      throw new SQLClientInfoException(e.toString(), null, e);
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), null, e);
    }
  }

  public void setNetworkTimeout(Executor executor, int intValue) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNetworkTimeout");
  }

  public void setSchema(String parameterName) throws SQLException {
    try {
      remote.setSchema(parameterName);
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }

}
