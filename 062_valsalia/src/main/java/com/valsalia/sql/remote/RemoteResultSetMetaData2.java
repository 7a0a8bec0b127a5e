/*
 * Presents a remote metadata object as a JDBC ResultSetMetaData. Each column query is forwarded
 * unchanged to the wrapped RemoteResultSetMetaData. A RemoteException from that call is rethrown
 * as an SQLException built by ErrorFactory, always with error code 655616; only RemoteException is
 * converted this way. unwrap and isWrapperFor are answered locally against this object alone.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class RemoteResultSetMetaData2 implements ResultSetMetaData
{
	/*
	 * 远程方法接口
	 */
	private RemoteResultSetMetaData metaData = null;

	/**
	 * No null check is made: a null remoteMetaData makes every later getter throw
	 * NullPointerException.
	 */
	public RemoteResultSetMetaData2(RemoteResultSetMetaData remoteMetaData)
	{
		metaData = remoteMetaData;
	}

	public int getColumnCount() throws SQLException
	{
		try
		{
			// Nothing is cached in this class, so every getter call reaches the remote object
			// again, even for the same column.
			return metaData.getColumnCount();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		try
		{
			// Column numbers are passed through without a range check here.
			return metaData.isAutoIncrement(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		try
		{
			return metaData.isCaseSensitive(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isSearchable(int column) throws SQLException
	{
		try
		{
			return metaData.isSearchable(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isCurrency(int column) throws SQLException
	{
		try
		{
			return metaData.isCurrency(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int isNullable(int column) throws SQLException
	{
		try
		{
			// The nullability code comes back as the remote int, with no mapping applied.
			return metaData.isNullable(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isSigned(int column) throws SQLException
	{
		try
		{
			return metaData.isSigned(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		try
		{
			return metaData.getColumnDisplaySize(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getColumnLabel(int column) throws SQLException
	{
		try
		{
			return metaData.getColumnLabel(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getColumnName(int column) throws SQLException
	{
		try
		{
			return metaData.getColumnName(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getSchemaName(int column) throws SQLException
	{
		try
		{
			return metaData.getSchemaName(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getPrecision(int column) throws SQLException
	{
		try
		{
			return metaData.getPrecision(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getScale(int column) throws SQLException
	{
		try
		{
			return metaData.getScale(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getTableName(int column) throws SQLException
	{
		try
		{
			return metaData.getTableName(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getCatalogName(int column) throws SQLException
	{
		try
		{
			return metaData.getCatalogName(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getColumnType(int column) throws SQLException
	{
		try
		{
			return metaData.getColumnType(column);
		}
		catch(RemoteException _e)
		{
			// The type code is returned exactly as the remote side reports it.
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		try
		{
			return metaData.getColumnTypeName(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		try
		{
			return metaData.isReadOnly(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isWritable(int column) throws SQLException
	{
		try
		{
			return metaData.isWritable(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		try
		{
			return metaData.isDefinitelyWritable(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public String getColumnClassName(int column) throws SQLException
	{
		try
		{
			return metaData.getColumnClassName(column);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself is ever returned; the wrapped remote metadata is not reachable
		// through unwrap.
		if (iface.isInstance(this))
			return iface.cast(this);
		// Any interface this class does not implement raises an SQLException carrying error code
		// 0x42000.
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 0x42000);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Mirrors unwrap: it is true exactly when unwrap would succeed.
		return iface.isInstance(this);
	}
}
