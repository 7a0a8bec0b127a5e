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
    void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws RemoteException, SQLException;
    void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException;
    void setByte(int parameterIndex, byte x) throws RemoteException, SQLException;
    void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException;
    void setDate(int parameterIndex, java.sql.Date x) throws RemoteException, SQLException;
    void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws RemoteException, SQLException;
    void setDouble(int parameterIndex, double x) throws RemoteException, SQLException;
    void setFloat(int parameterIndex, float x) throws RemoteException, SQLException;
    void setInt(int parameterIndex, int x) throws RemoteException, SQLException;
    void setLong(int parameterIndex, long x) throws RemoteException, SQLException;
    void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException;
    void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException;
    void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws RemoteException, SQLException;
    void setShort(int parameterIndex, short x) throws RemoteException, SQLException;
    void setString(int parameterIndex, String x) throws RemoteException, SQLException;
    void setTime(int parameterIndex, java.sql.Time x) throws RemoteException, SQLException;
    void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws RemoteException, SQLException;
    void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws RemoteException, SQLException;
    void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws RemoteException, SQLException;
    void setURL(int parameterIndex, java.net.URL x) throws RemoteException, SQLException;
}
