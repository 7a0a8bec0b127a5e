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
    void registerOutParameter(int a0, int a1) throws RemoteException, SQLException;

    void registerOutParameter(int a0, int a1, int a2) throws RemoteException, SQLException;

    boolean wasNull() throws RemoteException, SQLException;

    String getString(int a0) throws RemoteException, SQLException;

    boolean getBoolean(int a0) throws RemoteException, SQLException;

    byte getByte(int a0) throws RemoteException, SQLException;

    short getShort(int a0) throws RemoteException, SQLException;

    int getInt(int a0) throws RemoteException, SQLException;

    long getLong(int a0) throws RemoteException, SQLException;

    float getFloat(int a0) throws RemoteException, SQLException;

    double getDouble(int a0) throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int a0, int a1) throws RemoteException, SQLException;

    byte[] getBytes(int a0) throws RemoteException, SQLException;

    Date getDate(int a0) throws RemoteException, SQLException;

    Time getTime(int a0) throws RemoteException, SQLException;

    Timestamp getTimestamp(int a0) throws RemoteException, SQLException;

    Object getObject(int a0) throws RemoteException, SQLException;

    int findParameter(String a0) throws RemoteException, SQLException;

    Timestamp getTimestamp(int a0, Calendar a1) throws RemoteException, SQLException;

    Date getDate(int a0, Calendar a1) throws RemoteException, SQLException;

    Time getTime(int a0, Calendar a1) throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int a0) throws RemoteException, SQLException;

    Array getArray(int a0) throws RemoteException, SQLException;

    Clob getClob(int a0) throws RemoteException, SQLException;

    Blob getBlob(int a0) throws RemoteException, SQLException;

    Ref getRef(int a0) throws RemoteException, SQLException;

    Object getObject(int a0, Map a1) throws RemoteException, SQLException;

    void registerOutParameter(int a0, int a1, String a2) throws RemoteException, SQLException;

    URL getURL(int a0) throws RemoteException, SQLException;
}
