package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * A prepared statement a server serves over RMI. Streams, large objects and readers are sent as
 * their bytes or text by the client, so only values that cross the wire by value appear here.
 */
public interface RemoteDataAccess extends RemoteStatement {
    void addBatch() throws RemoteException, SQLException;
    void clearParameters() throws RemoteException, SQLException;
    boolean execute() throws RemoteException, SQLException;
    RemoteResultSetStub executeQuery() throws RemoteException, SQLException;
    int executeUpdate() throws RemoteException, SQLException;
    RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
    void setBigDecimal(int a0, java.math.BigDecimal a1) throws RemoteException, SQLException;
    void setBoolean(int a0, boolean a1) throws RemoteException, SQLException;
    void setByte(int a0, byte a1) throws RemoteException, SQLException;
    void setBytes(int a0, byte[] a1) throws RemoteException, SQLException;
    void setDate(int a0, java.sql.Date a1) throws RemoteException, SQLException;
    void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws RemoteException, SQLException;
    void setDouble(int a0, double a1) throws RemoteException, SQLException;
    void setFloat(int a0, float a1) throws RemoteException, SQLException;
    void setInt(int a0, int a1) throws RemoteException, SQLException;
    void setLong(int a0, long a1) throws RemoteException, SQLException;
    void setNull(int a0, int a1) throws RemoteException, SQLException;
    void setNull(int a0, int a1, String a2) throws RemoteException, SQLException;
    void setObject(int a0, Object a1) throws RemoteException, SQLException;
    void setObject(int a0, Object a1, int a2) throws RemoteException, SQLException;
    void setObject(int a0, Object a1, int a2, int a3) throws RemoteException, SQLException;
    void setShort(int a0, short a1) throws RemoteException, SQLException;
    void setString(int a0, String a1) throws RemoteException, SQLException;
    void setTime(int a0, java.sql.Time a1) throws RemoteException, SQLException;
    void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws RemoteException, SQLException;
    void setTimestamp(int a0, java.sql.Timestamp a1) throws RemoteException, SQLException;
    void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws RemoteException, SQLException;
    void setURL(int a0, java.net.URL a1) throws RemoteException, SQLException;
}
