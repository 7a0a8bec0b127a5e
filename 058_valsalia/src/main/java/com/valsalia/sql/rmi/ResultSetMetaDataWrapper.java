/*
 * Adapts a remote result set metadata object to JDBC's ResultSetMetaData, forwarding each getter
 * with its column index unchanged. Nothing is cached, so every call is a separate remote call even
 * when the same column is asked for twice. A RemoteException becomes an SQLException with SQLState
 * "Remote database access" and vendor code 655616, the same conversion ConnectionWrapper uses,
 * while an SQLException from the server passes through as it is.
 */
package com.valsalia.sql.rmi;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Client side ResultSetMetaData that forwards every call to a remote meta data object.
 */
public class ResultSetMetaDataWrapper implements ResultSetMetaData 
{
	/**
	 * Set once by the constructor and read by every getter.
	 */
	private RemoteResultSetMetaData remoteMetaData = null;

	/**
	 * There is no null check; a null argument shows up as NullPointerException on the first
	 * getter, and that exception is not converted to SQLException.
	 */
	public ResultSetMetaDataWrapper(RemoteResultSetMetaData metadata)
	{
		remoteMetaData = metadata;
	}

	public String getCatalogName(int column) throws SQLException
	{
		try
		{
			// The column index is not checked here; a value outside 1 to getColumnCount() is left
			// for the server to reject.
			return remoteMetaData.getCatalogName(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getColumnClassName(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getColumnClassName(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getColumnCount() throws SQLException
	{
		try
		{
			// Each call asks the server again, so a loop that tests i <= getColumnCount() makes
			// one extra remote call per iteration just for the test.
			return remoteMetaData.getColumnCount();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getColumnDisplaySize(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getColumnLabel(int column) throws SQLException
	{
		try
		{
			// Label and name are fetched separately; for a column selected with an AS alias, JDBC
			// defines the label as the alias, while the name may be the underlying column.
			return remoteMetaData.getColumnLabel(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getColumnName(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getColumnName(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getColumnType(int column) throws SQLException
	{
		try
		{
			// Returns the java.sql.Types code exactly as the server sent it; getColumnTypeName
			// below is a separate call.
			return remoteMetaData.getColumnType(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getColumnTypeName(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getPrecision(int column) throws SQLException
	{
		try
		{
			// Precision and scale are two separate round trips, so reading both for n columns
			// costs 2n remote calls.
			return remoteMetaData.getPrecision(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getScale(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getScale(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getSchemaName(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getSchemaName(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getTableName(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.getTableName(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isAutoIncrement(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isCaseSensitive(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isCurrency(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isCurrency(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isDefinitelyWritable(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int isNullable(int column) throws SQLException
	{
		try
		{
			// Returns an int instead of a boolean because JDBC answers with columnNoNulls,
			// columnNullable or columnNullableUnknown.
			return remoteMetaData.isNullable(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isReadOnly(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isSearchable(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isSearchable(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isSigned(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isSigned(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isWritable(int column) throws SQLException
	{
		try
		{
			return remoteMetaData.isWritable(column);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this wrapper can be unwrapped and the remote metadata object is never returned, so
		// unwrap(ResultSetMetaData.class) gives this object.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True exactly when unwrap would succeed.
		return iface.isInstance(this);
	}
}
