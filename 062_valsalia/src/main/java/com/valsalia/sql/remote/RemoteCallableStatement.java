package com.valsalia.sql.remote;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * RMI remote interface of a callable statement: a prepared statement's calls and those of its
 * out parameters, as RMICallableStatementServer serves them.
 */
public interface RemoteCallableStatement extends RemotePreparedStatement {
    void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException;
    void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException;
    boolean wasNull() throws RemoteException, SQLException;
    String getString(int parameterIndex) throws RemoteException, SQLException;
    boolean getBoolean(int parameterIndex) throws RemoteException, SQLException;
    byte getByte(int parameterIndex) throws RemoteException, SQLException;
    short getShort(int parameterIndex) throws RemoteException, SQLException;
    int getInt(int parameterIndex) throws RemoteException, SQLException;
    long getLong(int parameterIndex) throws RemoteException, SQLException;
    float getFloat(int parameterIndex) throws RemoteException, SQLException;
    double getDouble(int parameterIndex) throws RemoteException, SQLException;
    BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException;
    byte[] getBytes(int parameterIndex) throws RemoteException, SQLException;
    Date getDate(int parameterIndex) throws RemoteException, SQLException;
    Time getTime(int parameterIndex) throws RemoteException, SQLException;
    Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException;
    Object getObject(int parameterIndex) throws RemoteException, SQLException;
    int findParameter(String parameterName) throws RemoteException, SQLException;
    java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws RemoteException, SQLException;
    Date getDate(int parameterIndex, java.util.Calendar cal) throws RemoteException, SQLException;
    Time getTime(int parameterIndex, java.util.Calendar cal) throws RemoteException, SQLException;
    BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException;
    Array getArray(int parameterIndex) throws RemoteException, SQLException;
    Clob getClob(int parameterIndex) throws RemoteException, SQLException;
    Blob getBlob(int parameterIndex) throws RemoteException, SQLException;
    Ref getRef(int parameterIndex) throws RemoteException, SQLException;
    Object getObject(int parameterIndex, java.util.Map map) throws RemoteException, SQLException;
    void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;
    java.net.URL getURL(int parameterIndex) throws RemoteException, SQLException;
}
