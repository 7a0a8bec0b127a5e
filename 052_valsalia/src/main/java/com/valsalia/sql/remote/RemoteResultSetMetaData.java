/*
 * Declares per-column result set metadata queries that a server answers over RMI, under the names
 * of java.sql.ResultSetMetaData; each takes a column number and each is a separate network call.
 */
package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Remote interface for the metadata of a result set.
 */
public interface RemoteResultSetMetaData extends Remote{
    public String getCatalogName(int column) throws RemoteException, SQLException;

    /**
     * Bounds the column arguments of the other methods; in JDBC, columns are numbered from 1 up to
     * this count.
     */
    public int getColumnCount() throws RemoteException, SQLException;

    /**
     * Returns a java.sql.Types code, for example Types.VARCHAR, while getColumnTypeName gives the
     * database's own type name.
     */
    public int getColumnType(int column) throws RemoteException, SQLException;

    /**
     * In JDBC the label is the title suggested for display, such as an AS alias, whereas
     * getColumnName gives the column name.
     */
    public String getColumnLabel(int column) throws RemoteException, SQLException;

    public String getColumnName(int column) throws RemoteException, SQLException;

    public int getPrecision(int column) throws RemoteException, SQLException;

    public String getSchemaName(int column) throws RemoteException, SQLException;

    public int getScale(int column) throws RemoteException, SQLException;

    public int getColumnDisplaySize(int column) throws RemoteException, SQLException;

    public String getTableName(int column) throws RemoteException, SQLException;

    public boolean isAutoIncrement(int column) throws RemoteException, SQLException;

    public String getColumnClassName(int column) throws RemoteException, SQLException;

    public boolean isReadOnly(int column) throws RemoteException, SQLException;

    public boolean isCaseSensitive(int column) throws RemoteException, SQLException;

    public boolean isCurrency(int column) throws RemoteException, SQLException;

    public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException;

    /**
     * Returns an int, not a boolean, because JDBC uses three values here: columnNoNulls,
     * columnNullable and columnNullableUnknown.
     */
    public int isNullable(int column) throws RemoteException, SQLException;

    public boolean isSearchable(int column) throws RemoteException, SQLException;

    public boolean isSigned(int column) throws RemoteException, SQLException;

    public boolean isWritable(int column) throws RemoteException, SQLException;

    public String getColumnTypeName(int column) throws RemoteException, SQLException;
}
