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

/**
 * Remote view of a callable statement: out parameters by index, or by the id findParameter gives
 * a parameter name.
 */
public interface RemoteCallableStatementHandle extends RemoteStatementHandle {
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

    Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException;

    Date getDate(int parameterIndex, Calendar cal) throws RemoteException, SQLException;

    Time getTime(int parameterIndex, Calendar cal) throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException;

    Array getArray(int parameterIndex) throws RemoteException, SQLException;

    Clob getClob(int parameterIndex) throws RemoteException, SQLException;

    Blob getBlob(int parameterIndex) throws RemoteException, SQLException;

    Ref getRef(int parameterIndex) throws RemoteException, SQLException;

    Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException;

    void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;

    URL getURL(int parameterIndex) throws RemoteException, SQLException;
}
