/*
 * Implements ResultSetMetaData by passing each call to a wrapped metadata object. Any SQLException
 * from that object is first reported through the owning ProxyConnection's reportError and then
 * rethrown unchanged, so the caller sees the same exception and the connection learns of the
 * failure. Unwrapping tries the wrapper itself, then the wrapped object, then asks the wrapped
 * object.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MetaDataWrapper implements ResultSetMetaData
{
	/**
	 * Receives every call; results are returned exactly as it gives them.
	 */
	private ResultSetMetaData delegate;
	/**
	 * Gets every error from the wrapped object; it must be set for reporting to work.
	 */
	private ProxyConnection connection;

	public MetaDataWrapper(ResultSetMetaData delegate,
			ProxyConnection connection)
	{
		this.delegate = delegate;
		this.connection = connection;
	}

	/**
	 * Reporting comes before the rethrow in each method, so the connection sees the failure even
	 * if the caller swallows it.
	 */
	protected void handleError(SQLException exception)
	{
		connection.reportError(exception);
	}

	/**
	 * JDBC column numbers start at 1; they are passed through as given and checked only by the
	 * wrapped object.
	 */
	public boolean isReadOnly(int column) throws SQLException
	{
		try
		{
			return delegate.isReadOnly(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			// The same exception object is rethrown, keeping its SQL state and cause.
			throw exception;
		}
	}

	public int getColumnCount() throws SQLException
	{
		try
		{
			return delegate.getColumnCount();
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		try
		{
			return delegate.isAutoIncrement(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		try
		{
			return delegate.isCaseSensitive(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isSearchable(int column) throws SQLException
	{
		try
		{
			return delegate.isSearchable(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isCurrency(int column) throws SQLException
	{
		try
		{
			return delegate.isCurrency(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	/**
	 * The result is one of ResultSetMetaData's columnNoNulls, columnNullable or
	 * columnNullableUnknown values, passed through.
	 */
	public int isNullable(int column) throws SQLException
	{
		try
		{
			return delegate.isNullable(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isSigned(int column) throws SQLException
	{
		try
		{
			return delegate.isSigned(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		try
		{
			return delegate.getColumnDisplaySize(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	/**
	 * The label is the title a query's AS clause gives, which may differ from getColumnName.
	 */
	public String getColumnLabel(int column) throws SQLException
	{
		try
		{
			return delegate.getColumnLabel(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public String getColumnName(int column) throws SQLException
	{
		try
		{
			return delegate.getColumnName(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public String getSchemaName(int column) throws SQLException
	{
		try
		{
			return delegate.getSchemaName(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public int getPrecision(int column) throws SQLException
	{
		try
		{
			return delegate.getPrecision(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public int getScale(int column) throws SQLException
	{
		try
		{
			return delegate.getScale(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public String getTableName(int column) throws SQLException
	{
		try
		{
			return delegate.getTableName(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public String getCatalogName(int column) throws SQLException
	{
		try
		{
			return delegate.getCatalogName(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	/**
	 * The result is a java.sql.Types code for the column's SQL type.
	 */
	public int getColumnType(int column) throws SQLException
	{
		try
		{
			return delegate.getColumnType(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		try
		{
			return delegate.getColumnTypeName(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isWritable(int column) throws SQLException
	{
		try
		{
			return delegate.isWritable(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		try
		{
			return delegate.isDefinitelyWritable(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	public String getColumnClassName(int column) throws SQLException
	{
		try
		{
			return delegate.getColumnClassName(column);
		} catch (SQLException exception)
		{
			handleError(exception);
			throw exception;
		}
	}

	/** This wrapper or the metadata it wraps, whichever is an iface. */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		if (iface.isInstance(delegate))
			return iface.cast(delegate);
		// Neither side is iface itself, so the wrapped object decides and may throw.
		return delegate.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Checks in the same order as unwrap, so true here means unwrap can answer.
		return iface.isInstance(this) || iface.isInstance(delegate) || delegate.isWrapperFor(iface);
	}
}
