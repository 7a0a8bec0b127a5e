/*
 * Declares the RMI operations a client uses to walk and read a result set held on the server,
 * extending RemotePreparedStatement so that one remote object serves both interfaces. Values are
 * fetched one column of the current row per call, by index once findColumn has turned a name into
 * one, and a few members write values back.
 */
package com.valsalia.sql.remote;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public interface RemoteResultSet2 extends RemotePreparedStatement{
    /**
     * Resolves a column name to the index that the getters take, so reading by name costs an extra
     * round trip.
     */
    public int findColumn(String columnName) throws RemoteException, SQLException;
    /**
     * In JDBC terms this moves to the next row and returns false once no rows remain; the getters
     * read the row it last reached.
     */
    public boolean next() throws RemoteException, SQLException;
    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException;

    public byte getByte(int columnIndex) throws RemoteException, SQLException;

    public String getString(int columnIndex) throws RemoteException, SQLException;

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException;

    /**
     * Unlike updateInt, which acts on the current row, this names a row index as well as a column.
     */
    public void setIntValueAt(int columnIndex, int rowIndex, int x) throws RemoteException, SQLException;

    public short getShort(int columnIndex) throws RemoteException, SQLException;

    public int getInt(int columnIndex) throws RemoteException, SQLException;

    public long getLong(int columnIndex) throws RemoteException, SQLException;

    public float getFloat(int columnIndex) throws RemoteException, SQLException;

    public double getDouble(int columnIndex) throws RemoteException, SQLException;

    /**
     * The scale form and the single-argument form further down are separate remote methods.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException;

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException;

    public Date getDate(int columnIndex) throws RemoteException, SQLException;

    public Time getTime(int columnIndex) throws RemoteException, SQLException;

    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException;

    public Object getObject(int columnIndex) throws RemoteException, SQLException;

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws RemoteException, SQLException;

    public Date getDate(int columnIndex, Calendar cal) throws RemoteException, SQLException;

    public Time getTime(int columnIndex, Calendar cal) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException;

    public Array getArray(int i) throws RemoteException, SQLException;

    public Clob getClob(int i) throws RemoteException, SQLException;

    public Blob getBlob(int i) throws RemoteException, SQLException;

    public Ref getRef(int i) throws RemoteException, SQLException;

    public Object getObject(int i, Map map) throws RemoteException, SQLException;

    /**
     * Writes a String at two int positions, in the same style as setIntValueAt.
     */
    public void updateStringAt(int x, int y, java.lang.String z) throws RemoteException, SQLException;

    public URL getURL(int columnIndex) throws RemoteException, SQLException;

}
