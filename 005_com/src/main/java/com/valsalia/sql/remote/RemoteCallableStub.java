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
 * Server side of a RemoteCallableStatement2, reached over RMI.
 */
public interface RemoteCallableStub extends RemoteStatementStub {
    Array getArray(int index) throws RemoteException, SQLException;
    BigDecimal getBigDecimal(int index) throws RemoteException, SQLException;
    BigDecimal getBigDecimal(int index1, int index2) throws RemoteException, SQLException;
    Blob getBlob(int index) throws RemoteException, SQLException;
    boolean getBoolean(int index) throws RemoteException, SQLException;
    byte getByte(int index) throws RemoteException, SQLException;
    byte[] getBytes(int index) throws RemoteException, SQLException;
    Clob getClob(int index) throws RemoteException, SQLException;
    Date getDate(int index) throws RemoteException, SQLException;
    Date getDate(int index, Calendar calendar) throws RemoteException, SQLException;
    double getDouble(int index) throws RemoteException, SQLException;
    float getFloat(int index) throws RemoteException, SQLException;
    int getInt(int index) throws RemoteException, SQLException;
    long getLong(int index) throws RemoteException, SQLException;
    Object getObject(int index) throws RemoteException, SQLException;
    Object getObject(int index, Map map) throws RemoteException, SQLException;
    Ref getRef(int index) throws RemoteException, SQLException;
    short getShort(int index) throws RemoteException, SQLException;
    String getString(int index) throws RemoteException, SQLException;
    Time getTime(int index) throws RemoteException, SQLException;
    Time getTime(int index, Calendar calendar) throws RemoteException, SQLException;
    Timestamp getTimestamp(int index) throws RemoteException, SQLException;
    Timestamp getTimestamp(int index, Calendar calendar) throws RemoteException, SQLException;
    URL getURL(int index) throws RemoteException, SQLException;
    void registerOutParameter(int index1, int index2) throws RemoteException, SQLException;
    void registerOutParameter(int index1, int index2, int index3) throws RemoteException, SQLException;
    void registerOutParameter(int index1, int index2, String name) throws RemoteException, SQLException;
    boolean wasNull() throws RemoteException, SQLException;
    int findParameter(String name) throws RemoteException, SQLException;
}
