/*
 * Wraps a driver Connection and forwards each JDBC call to it through getOpenConnection, which
 * returns the delegate until a successful close clears it and throws after that. Almost every
 * forwarded call catches an SQLException, passes it to the owner's handleError and rethrows it, so
 * the owner sees each failure while the caller still gets the exception. Plain and prepared
 * statements come back wrapped together with this proxy. Callable statements, metadata and LOB
 * objects come back as the driver returns them. Closing rolls back an open manual transaction,
 * closes the delegate, sends null to the owner and marks the proxy closed.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

/**
 * This is not a general proxy,<br>
 * It's a wrapper that limit using limited connection and statement.<br>
 * It's only used internally.
 */
class ProxyConnection implements
    Connection
{
   /**
    * The wrapped driver connection; closeConnection sets it to null only after the driver close
    * succeeds, and getOpenConnection checks exactly that.
    */
   private Connection delegate = null;
   /**
    * Set in closeConnection's finally block even when closing throws, so a failed close is not
    * tried again and isClosed reports true.
    */
   protected boolean closed = false;
   /**
    * Receives each SQLException this proxy reports, plus a null after a successful close; when it
    * is null, reports are dropped.
    */
   private PooledConnectionBase owner = null;

   /**
    * A null error is the success signal sent by closeConnection; with no owner this does nothing.
    */
   protected void reportError(SQLException error)
   {
      if( owner != null )
      {
         owner.handleError(error);
      }
   }

   /**
    * Synchronized like close, so the delegate is not read while a close is clearing it; the lock
    * is released before the caller uses the returned connection.
    */
   protected synchronized Connection getOpenConnection()
      throws SQLException
   {
      if( delegate == null )
      {
         // Reached by forwarded calls once a close has cleared the delegate; isClosed reads only
         // the flag and never comes here.
         throw SQLState.SQLException("Try to use a closed connection.", 32768);
      }
      return delegate;
   }

   /**
    * Stores owner and delegate as given without checks; a null delegate makes forwarded calls
    * throw as if the proxy were closed.
    */
   public ProxyConnection(
      PooledConnectionBase owner,
      Connection delegate)
   {
      this.owner = owner;
      this.delegate = delegate;
   }

   /**
    * Synchronized so two threads closing at once run closeConnection one after the other, and the
    * second returns early on the closed flag.
    */
   public synchronized void close()
      throws SQLException
   {
      closeConnection(true);
   }

   /**
    * The rollback flag only decides whether the owner gets the null success report; an open
    * transaction is rolled back either way.
    */
   protected void closeConnection(boolean rollback)
      throws SQLException
   {
      // A second close, including the one from finalize, does nothing.
      if( closed )
      {
         return ;
      }
      try
      {
         try
         {
            // Uncommitted work under manual commit is rolled back before the driver connection is
            // closed; with autocommit on there is nothing pending.
            if( !getAutoCommit() )
            {
               rollback();
            }
         }
         catch(SQLException sq)
         {
            // Failures from getAutoCommit or rollback were already reported inside those methods
            // and are reported once more here, then swallowed so the close itself still goes
            // ahead.
            reportError(sq);
         }
         // If the driver close throws, the exception propagates with no report from here, the
         // delegate stays set, and the finally block still marks the proxy closed.
         getOpenConnection().close();
         if(rollback)
         {
            // Success
            reportError(null);
         }
         // Cleared only after a successful close, which is what makes getOpenConnection refuse
         // later calls.
         delegate = null;
      }
      finally
      {
         closed = true;
      }
   }

   /**
    * Garbage collection of an unclosed proxy closes the delegate through the same path and drops
    * any SQLException; an already closed proxy returns at once.
    */
   protected void finalize()
   {
      try
      {
         close();
      }
      catch(SQLException ignore)
      {
      }
   }

   public void clearWarnings()
      throws SQLException
   {
      try
      {
         getOpenConnection().clearWarnings();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * Commit and rollback go straight to the delegate; as with the other forwarded calls, a failure
    * reaches the owner before it is rethrown.
    */
   public void commit()
      throws SQLException
   {
      try
      {
         getOpenConnection().commit();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * The driver statement is wrapped with a reference to this proxy; a null from the driver is
    * passed back as null instead of being wrapped.
    */
   public Statement createStatement()
      throws SQLException
   {
      try
      {
         Statement result = getOpenConnection().createStatement();
         return result == null ? null : new StatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public PreparedStatement prepareStatement(String sql)
      throws SQLException
   {
      try
      {
         PreparedStatement result = getOpenConnection().prepareStatement(sql);
         return result == null ? null : new PreparedStatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public boolean getAutoCommit()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getAutoCommit();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public String getCatalog()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getCatalog();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }


   /**
    * The metadata object is the driver's own and is not wrapped.
    */
   public DatabaseMetaData getMetaData()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getMetaData();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public int getTransactionIsolation()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getTransactionIsolation();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public SQLWarning getWarnings()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getWarnings();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * Reads only the flag, so it never touches the delegate or reports to the owner, and it is true
    * even when the driver close failed.
    */
   public boolean isClosed()
      throws SQLException
   {
      return closed;
   }

   public boolean isReadOnly()
      throws SQLException
   {
      try
      {
         return getOpenConnection().isReadOnly();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public String nativeSQL(String sql)
      throws SQLException
   {
      try
      {
         return getOpenConnection().nativeSQL(sql);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * Unlike the statement factories, callable statements are returned unwrapped, straight from the
    * driver.
    */
   public CallableStatement prepareCall(String sql)
      throws SQLException
   {
      try
      {
         return getOpenConnection().prepareCall(sql);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void rollback()
      throws SQLException
   {
      try
      {
         getOpenConnection().rollback();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * This and the other setters change state on the delegate itself; closeConnection resets none
    * of it, since it only rolls back and closes.
    */
   public void setAutoCommit(boolean autoCommit)
      throws SQLException
   {
      try
      {
         getOpenConnection().setAutoCommit(autoCommit);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void setCatalog(String catalog)
      throws SQLException
   {
      try
      {
         getOpenConnection().setCatalog(catalog);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void setReadOnly(boolean val)
      throws SQLException
   {
      try
      {
         getOpenConnection().setReadOnly(val);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void setTransactionIsolation(int level)
      throws SQLException
   {
      try
      {
         getOpenConnection().setTransactionIsolation(level);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public Map getTypeMap()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getTypeMap();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void setTypeMap(Map map)
      throws SQLException
   {
      try
      {
         getOpenConnection().setTypeMap(map);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException
   {
      try
      {
         Statement result = getOpenConnection().createStatement(resultSetType, resultSetConcurrency);
         return result == null ? null : new StatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException
   {
      try
      {
         return getOpenConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException
   {
      try
      {
         PreparedStatement result = getOpenConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
         return result == null ? null : new PreparedStatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void setHoldability(int holdability)
      throws SQLException
   {
      try
      {
         getOpenConnection().setHoldability(holdability);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public int getHoldability()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getHoldability();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public Savepoint setSavepoint()
      throws SQLException
   {
      try
      {
         return getOpenConnection().setSavepoint();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public Savepoint setSavepoint(String name)
      throws SQLException
   {
      try
      {
         return getOpenConnection().setSavepoint(name);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void rollback(Savepoint savepoint)
      throws SQLException
   {
      try
      {
         getOpenConnection().rollback(savepoint);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void releaseSavepoint(Savepoint savepoint)
      throws SQLException
   {
      try
      {
         getOpenConnection().releaseSavepoint(savepoint);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException
   {
      try
      {
         Statement result = getOpenConnection().createStatement(
            resultSetType, resultSetConcurrency, resultSetHoldability);
         return result == null ? null : new StatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException
   {
      try
      {
         PreparedStatement result = getOpenConnection().prepareStatement(
            sql, resultSetType, resultSetConcurrency, resultSetHoldability);
         return result == null ? null : new PreparedStatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException
   {
      try
      {
         return getOpenConnection().prepareCall(
            sql, resultSetType, resultSetConcurrency, resultSetHoldability);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
      throws SQLException
   {
      try
      {
         PreparedStatement result = getOpenConnection().prepareStatement(sql, autoGeneratedKeys);
         return result == null ? null : new PreparedStatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
      throws SQLException
   {
      try
      {
         PreparedStatement result = getOpenConnection().prepareStatement(sql, columnIndexes);
         return result == null ? null : new PreparedStatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public PreparedStatement prepareStatement(String sql, String[] columnNames)
      throws SQLException
   {
      try
      {
         PreparedStatement result = getOpenConnection().prepareStatement(sql, columnNames);
         return result == null ? null : new PreparedStatementWrapper(result, this);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * The field is checked first, so a proxy whose delegate was cleared by close answers false
    * instead of throwing from getOpenConnection.
    */
   public boolean isValid(int timeout)
      throws SQLException
   {
      try
      {
         return delegate != null && getOpenConnection().isValid(timeout);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * LOB, XML, array and struct objects are created on the delegate and returned as the driver
    * builds them.
    */
   public java.sql.Clob createClob()
      throws SQLException
   {
      try
      {
         return getOpenConnection().createClob();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public java.sql.Blob createBlob()
      throws SQLException
   {
      try
      {
         return getOpenConnection().createBlob();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public java.sql.NClob createNClob()
      throws SQLException
   {
      try
      {
         return getOpenConnection().createNClob();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public java.sql.SQLXML createSQLXML()
      throws SQLException
   {
      try
      {
         return getOpenConnection().createSQLXML();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public java.sql.Array createArrayOf(String typeName, Object[] elements)
      throws SQLException
   {
      try
      {
         return getOpenConnection().createArrayOf(typeName, elements);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public java.sql.Struct createStruct(String typeName, Object[] attributes)
      throws SQLException
   {
      try
      {
         return getOpenConnection().createStruct(typeName, attributes);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public java.util.Properties getClientInfo()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getClientInfo();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public String getClientInfo(String name)
      throws SQLException
   {
      try
      {
         return getOpenConnection().getClientInfo(name);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public void setSchema(String schema)
      throws SQLException
   {
      try
      {
         getOpenConnection().setSchema(schema);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public String getSchema()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getSchema();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * The executor and timeout reach the delegate unchanged; a failure is reported and rethrown
    * like the other calls.
    */
   public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds)
      throws SQLException
   {
      try
      {
         getOpenConnection().setNetworkTimeout(executor, milliseconds);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   public int getNetworkTimeout()
      throws SQLException
   {
      try
      {
         return getOpenConnection().getNetworkTimeout();
      }
      catch(SQLException sq)
      {
         reportError(sq);
         throw sq;
      }
   }

   /**
    * The client info goes to the connection while it is open; a closed proxy refuses it.
    */
   public void setClientInfo(java.util.Properties properties)
      throws java.sql.SQLClientInfoException
   {
      try
      {
         getOpenConnection().setClientInfo(properties);
      }
      catch(SQLException sq)
      {
         reportError(sq);
         // Only SQLClientInfoException may leave this method, so any other SQLException, including
         // the closed-proxy error, is rewrapped with its message, itself as cause and no
         // failed-property map.
         throw sq instanceof java.sql.SQLClientInfoException ? (java.sql.SQLClientInfoException) sq
            : new java.sql.SQLClientInfoException(sq.getMessage(), null, sq);
      }
   }

   /**
    * Builds a one-entry Properties and goes through the other overload, so reporting and exception
    * conversion happen there; a null name or value makes Properties.setProperty throw
    * NullPointerException first.
    */
   public void setClientInfo(String name, String value)
      throws java.sql.SQLClientInfoException
   {
      java.util.Properties properties = new java.util.Properties();
      properties.setProperty(name, value);
      setClientInfo(properties);
   }

   /**
    * Closes this proxy as close() does; the executor is not needed for that.
    */
   public synchronized void abort(java.util.concurrent.Executor executor)
      throws SQLException
   {
      closeConnection(true);
   }

   /**
    * Returns this proxy when iface matches it, for example Connection, and otherwise asks the
    * delegate; errors here are not reported, and a closed proxy throws unless iface matches the
    * proxy.
    */
   public <T> T unwrap(Class<T> iface)
      throws SQLException
   {
      return iface.isInstance(this) ? iface.cast(this) : getOpenConnection().unwrap(iface);
   }

   public boolean isWrapperFor(Class<?> iface)
      throws SQLException
   {
      // Answers true for types this proxy implements even after close; any other type needs the
      // open delegate.
      return iface.isInstance(this) || getOpenConnection().isWrapperFor(iface);
   }
}
