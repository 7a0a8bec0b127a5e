/*
 * Declares the RMI view of result set metadata. Each method matches one of
 * java.sql.ResultSetMetaData's column queries and declares java.rmi.RemoteException, which RMI
 * requires of every method of an interface extending java.rmi.Remote.
 */
package com.valsalia.sql.remote;

import java.sql.SQLException;

public interface RemoteResultSetMetaData extends java.rmi.Remote {
	public String getCatalogName(int column) throws java.rmi.RemoteException,
			SQLException;
	
	/**
	 * Under JDBC, columns are numbered from 1 up to this count, which bounds the column argument
	 * of every other method here.
	 */
	public int getColumnCount() throws java.rmi.RemoteException, SQLException;
	
	public int getColumnDisplaySize(int column)				
			throws java.rmi.RemoteException, SQLException;
	
	public String getColumnLabel(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public String getColumnName(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public int getColumnType(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public String getColumnTypeName(int column)
			throws java.rmi.RemoteException, SQLException;
	
	public int getPrecision(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public int getScale(int column) throws java.rmi.RemoteException, SQLException;
	
	public String getSchemaName(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public String getTableName(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isAutoIncrement(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isCaseSensitive(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isCurrency(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isDefinitelyWritable(int column)
			throws java.rmi.RemoteException, SQLException;
	
	/**
	 * Returns an int rather than a boolean, matching ResultSetMetaData's columnNoNulls,
	 * columnNullable and columnNullableUnknown codes.
	 */
	public int isNullable(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isReadOnly(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isSearchable(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isSigned(int column) throws java.rmi.RemoteException,
			SQLException;
	
	public boolean isWritable(int column) throws java.rmi.RemoteException,
			SQLException;
	
	/**
	 * Gives the name of the Java class that a getObject call would return for this column.
	 */
	public String getColumnClassName(int column)
			throws java.rmi.RemoteException, SQLException;
}
