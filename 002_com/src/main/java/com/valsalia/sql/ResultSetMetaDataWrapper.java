package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Wrapper class for ResultSetMetaData instances; errors are reported to the connection.
 */
public class ResultSetMetaDataWrapper
    implements ResultSetMetaData
{
    private ResultSetMetaData delegate;
    private DelegatingConnection connection;
    /**
     * Every call passes through to the delegate; an SQLException is reported to the connection,
     * then rethrown unchanged.
     */
    public ResultSetMetaDataWrapper(ResultSetMetaData resultSetMetaData,DelegatingConnection delegateConnection)
    {
        delegate = resultSetMetaData;
        connection =delegateConnection;
    }
    protected void handleException(SQLException sqlexception)
    {
        connection.handleError(sqlexception);
    }
    
    /**
     * Column indexes are 1-based, as in ResultSetMetaData.
     */
    public boolean isReadOnly(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isReadOnly(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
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
    
    public boolean isAutoIncrement(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isAutoIncrement(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isCaseSensitive(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isCaseSensitive(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isSearchable(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isSearchable(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isCurrency(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isCurrency(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public int isNullable(int i) throws SQLException
    {
        try
        {
            return delegate.isNullable(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
    }
    
    public boolean isSigned(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isSigned(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public int getColumnDisplaySize(int i) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getColumnDisplaySize(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public String getColumnLabel(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnLabel(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }

    public String getColumnName(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnName(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public String getSchemaName(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getSchemaName(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public int getPrecision(int i) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getPrecision(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public int getScale(int i) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getScale(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public String getTableName(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getTableName(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public String getCatalogName(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getCatalogName(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public int getColumnType(int i) throws SQLException
    {
        int i1;
        try
        {
            i1 = delegate.getColumnType(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return i1;
    }
    
    public String getColumnTypeName(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnTypeName(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }
    
    public boolean isWritable(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isWritable(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public boolean isDefinitelyWritable(int i) throws SQLException
    {
        boolean flag;
        try
        {
            flag = delegate.isDefinitelyWritable(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return flag;
    }
    
    public String getColumnClassName(int i) throws SQLException
    {
        String s;
        try
        {
            s = delegate.getColumnClassName(i);
        }
        catch(SQLException sqlexception)
        {
            handleException(sqlexception);
            throw sqlexception;
        }
        return s;
    }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    return delegate.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || delegate.isWrapperFor(iface);
  }
}
