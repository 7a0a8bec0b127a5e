/*
 * Wraps a JDBC ResultSetMetaData and forwards every metadata call to it. Any SQLException from the
 * wrapped object is first reported to the owning DelegatingConnection and then rethrown unchanged.
 * Each getter follows the same pattern: call the delegate inside try, pass a failure to
 * handleException, then rethrow the same exception object. No metadata is cached, so every answer
 * comes from the delegate at call time. unwrap and isWrapperFor answer for the wrapper itself
 * before they ask the delegate.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Wrapper class for ResultSetMetaData instances; errors are reported to the connection.
 */
public class ResultSetMetaDataWrapper
    implements ResultSetMetaData
{
    /**
     * Every query is forwarded to this object. Only the constructor assigns it, so it must be
     * non-null before any metadata call.
     */
    private ResultSetMetaData delegate;
    /**
     * Receives each delegate failure through handleError; a LogicalConnection forwards the error
     * to its connection source while it still has one.
     */
    private DelegatingConnection connection;
    /**
     * Stores both references as given, without checks; the connection is only dereferenced once a
     * delegate call fails.
     */
    public ResultSetMetaDataWrapper(ResultSetMetaData resultSetMetaData,DelegatingConnection delegateConnection)
    {
        delegate = resultSetMetaData;
        connection =delegateConnection;
    }
    /**
     * Reports the failure but does not throw; each caller rethrows afterwards, so the report
     * always happens before the exception leaves the wrapper.
     */
    protected void handleException(SQLException sqlexception)
    {
        connection.handleError(sqlexception);
    }
    
    /**
     * Column numbers go to the delegate unchanged; JDBC counts them from 1, and the wrapper does
     * no translation or range checking.
     */
    public boolean isReadOnly(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isReadOnly(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            // Rethrowing the caught object, rather than a new one, keeps the delegate's SQL state,
            // vendor code and stack trace for the caller.
            throw sqlexception;
        }
        return flag;
    }
    
    /**
     * Takes no column argument, but a failure is reported the same way as for the per-column
     * calls.
     */
    public int getColumnCount() throws SQLException
    {
        int i;
        try
        {
            i = delegate.getColumnCount();
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i;
    }
    
    public boolean isAutoIncrement(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isAutoIncrement(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isCaseSensitive(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isCaseSensitive(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isSearchable(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isSearchable(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isCurrency(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isCurrency(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    /**
     * Returns straight from the try block, which behaves the same as the other getters that hold
     * the result in a local first.
     */
    public int isNullable(int column) throws SQLException
    {
        try
        {
            // The value is one of the ResultSetMetaData nullability constants (columnNoNulls,
            // columnNullable, columnNullableUnknown), as the delegate reports it.
            return delegate.isNullable(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
    }
    
    public boolean isSigned(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isSigned(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    /**
     * Display size, and likewise precision and scale below, are passed on exactly as the delegate
     * reports them.
     */
    public int getColumnDisplaySize(int column) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getColumnDisplaySize(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    /**
     * Label and name can differ when the query gives the column an alias; both come straight from
     * the delegate.
     */
    public String getColumnLabel(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnLabel(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }

    public String getColumnName(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnName(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public String getSchemaName(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getSchemaName(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public int getPrecision(int column) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getPrecision(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public int getScale(int column) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getScale(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public String getTableName(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getTableName(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public String getCatalogName(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getCatalogName(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    /**
     * The returned code is a java.sql.Types constant chosen by the delegate.
     */
    public int getColumnType(int column) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getColumnType(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public String getColumnTypeName(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnTypeName(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public boolean isWritable(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isWritable(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isDefinitelyWritable(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public String getColumnClassName(int column) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnClassName(column);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }

  /**
   * Checking the wrapper first means a request for ResultSetMetaData or this class returns the
   * wrapper, so error reporting stays in place; other interfaces go to the delegate.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    // A failure here is not passed to handleException and propagates directly.
    return delegate.unwrap(iface);
  }

  /**
   * True for any interface the wrapper implements, otherwise whatever the delegate answers; as
   * with unwrap, its exceptions bypass handleException.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || delegate.isWrapperFor(iface);
  }
}
