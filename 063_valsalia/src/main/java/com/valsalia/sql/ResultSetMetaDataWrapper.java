/*
 * Forwards every ResultSetMetaData call to a delegate. Each method catches an SQLException from
 * it, passes it to reportError, which hands it to the connection's handleError, and rethrows the
 * same instance, so callers see the original exception after the connection has been told. Runtime
 * exceptions pass through unreported. unwrap and isWrapperFor answer from this object first and
 * ask the delegate only otherwise.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * <p/>
 * A wrapper around result set metadata that reports every SQLException to
 * its connection before rethrowing it.
 * 
 */
public class ResultSetMetaDataWrapper implements ResultSetMetaData
{
    /**
     * Neither argument is checked; the connection is used only when an SQLException is caught.
     */
    public ResultSetMetaDataWrapper(ResultSetMetaData delegate,
            LogicalConnection errorHandler)
    {
        super();
        this.delegate = delegate;
        this.errorHandler = errorHandler;
    }

    /**
     * Every method reports through here, so overriding it changes reporting for all of them.
     */
    protected void reportError(SQLException e)
    {
        errorHandler.handleError(e);
    }

    /**
     * Column numbers go to the delegate unchanged and follow the JDBC rule of starting at 1.
     */
    public boolean isReadOnly(int column) throws SQLException
    {
        try
        {
            return delegate.isReadOnly(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * The rethrow keeps the caught exception's type and stack trace, the same in every method.
     */
    public int getColumnCount() throws SQLException
    {
        try
        {
            return delegate.getColumnCount();
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        try
        {
            return delegate.isAutoIncrement(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        try
        {
            return delegate.isCaseSensitive(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isSearchable(int column) throws SQLException
    {
        try
        {
            return delegate.isSearchable(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isCurrency(int column) throws SQLException
    {
        try
        {
            return delegate.isCurrency(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * The int code (columnNoNulls, columnNullable or columnNullableUnknown) comes from the
     * delegate as it is.
     */
    public int isNullable(int column) throws SQLException
    {
        try
        {
            return delegate.isNullable(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isSigned(int column) throws SQLException
    {
        try
        {
            return delegate.isSigned(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        try
        {
            return delegate.getColumnDisplaySize(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * Label and name are separate delegate calls, and this wrapper does not fall back from one to
     * the other.
     */
    public String getColumnLabel(int column) throws SQLException
    {
        try
        {
            return delegate.getColumnLabel(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public String getColumnName(int column) throws SQLException
    {
        try
        {
            return delegate.getColumnName(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public String getSchemaName(int column) throws SQLException
    {
        try
        {
            return delegate.getSchemaName(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * Precision and scale come straight from the delegate; no default replaces a failing call,
     * which is reported and rethrown.
     */
    public int getPrecision(int column) throws SQLException
    {
        try
        {
            return delegate.getPrecision(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public int getScale(int column) throws SQLException
    {
        try
        {
            return delegate.getScale(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public String getTableName(int column) throws SQLException
    {
        try
        {
            return delegate.getTableName(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public String getCatalogName(int column) throws SQLException
    {
        try
        {
            return delegate.getCatalogName(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * The code is a java.sql.Types constant exactly as the delegate reports it.
     */
    public int getColumnType(int column) throws SQLException
    {
        try
        {
            return delegate.getColumnType(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        try
        {
            return delegate.getColumnTypeName(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isWritable(int column) throws SQLException
    {
        try
        {
            return delegate.isWritable(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        try
        {
            return delegate.isDefinitelyWritable(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * The class name is whatever the delegate gives; no class is loaded here.
     */
    public String getColumnClassName(int column) throws SQLException
    {
        try
        {
            return delegate.getColumnClassName(column);
        }
        catch (SQLException e)
        {
            reportError(e);
            throw e;
        }
    }

    /**
     * Set once in the constructor; errorHandler receives only the SQLExceptions that the delegate
     * threw.
     */
    private LogicalConnection errorHandler;
    private ResultSetMetaData delegate;

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Asking for this class, or an interface it implements such as ResultSetMetaData, returns
		// the wrapper itself without touching the delegate, so reporting stays in the path.
		if (iface.isInstance(this))
			return iface.cast(this);
		try {
			// Other types are looked up in the delegate, and a failure there is reported like any
			// other call.
			return delegate.unwrap(iface);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True at once for types this wrapper is; otherwise the delegate decides, with its errors
		// reported and rethrown.
		if (iface.isInstance(this))
			return true;
		try {
			return delegate.isWrapperFor(iface);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
}
