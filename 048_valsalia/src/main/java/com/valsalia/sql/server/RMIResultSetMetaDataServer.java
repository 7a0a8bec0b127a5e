package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Server side of remote result set metadata. Every call is forwarded to the wrapped driver object,
 * and column indexes follow JDBC, starting at 1.
 */
public class RMIResultSetMetaDataServer extends UnicastRemoteObject implements RemoteResultSetMetaData, Unreferenced
{
	private ResultSetMetaData resultSetMetaData = null;

	/**
	 * The implicit UnicastRemoteObject constructor exports this object, which is why construction
	 * can throw RemoteException. The metadata must be non-null, since every method dereferences it
	 * without a check.
	 */
	public RMIResultSetMetaDataServer(ResultSetMetaData resultSetMetaData) throws RemoteException
	{
		this.resultSetMetaData = resultSetMetaData;
	}
	/**
	 * This runs when no client holds a reference and only requests a garbage collection.
	 */
	public void unreferenced()
	{
		Runtime.getRuntime().gc();
	}

	public int getColumnCount() throws RemoteException, SQLException
	{
		return resultSetMetaData.getColumnCount();
	}

	public boolean isAutoIncrement(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.isAutoIncrement(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isCaseSensitive(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.isCaseSensitive(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isSearchable(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.isSearchable(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isCurrency(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.isCurrency(column);
	}

	/**
 * @exception SQLException if a database-access error occurs.
 */
	public int isNullable(int column) throws RemoteException, SQLException
	{
		// The result is one of the ResultSetMetaData constants: 0 for columnNoNulls, 1 for
		// columnNullable, 2 for columnNullableUnknown.
		return resultSetMetaData.isNullable(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isSigned(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.isSigned(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public int getColumnDisplaySize(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getColumnDisplaySize(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public String getColumnLabel(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getColumnLabel(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public String getColumnName(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getColumnName(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public String getSchemaName(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getSchemaName(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public int getPrecision(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.getPrecision(column);
	}

	/**
 * @exception SQLException if a database-access error occurs.
 */
	public int getScale(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.getScale(column);
	}

	/**
 * @exception SQLException if a database-access error occurs.
 */
	public String getTableName(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.getTableName(column);
	}

	/**
 * @exception SQLException if a database-access error occurs.
 */
	public String getCatalogName(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getCatalogName(column);
	}

	/**
 * @exception SQLException if a database-access error occurs.
 */
	public int getColumnType(int column) throws RemoteException, SQLException
	{
		// The value is a java.sql.Types code, for example 4 for INTEGER or 12 for VARCHAR.
		return resultSetMetaData.getColumnType(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public String getColumnTypeName(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getColumnTypeName(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isReadOnly(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.isReadOnly(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isWritable(int column) throws RemoteException, SQLException
	{
		return resultSetMetaData.isWritable(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public boolean isDefinitelyWritable(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.isDefinitelyWritable(column);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public String getColumnClassName(int column) throws RemoteException,
			SQLException
	{
		return resultSetMetaData.getColumnClassName(column);
	}

}
