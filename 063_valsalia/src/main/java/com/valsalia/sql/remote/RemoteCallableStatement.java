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
 * RMI counterpart of java.sql.CallableStatement (missing from the first commit, written from its
 * stub RMICallableStatementServer_Stub): the out parameters are registered and read by index;
 * findParameter gives the index of a named one.
 */
public interface RemoteCallableStatement extends RemotePreparedStatement {
    public int findParameter(String parameterName) throws RemoteException, SQLException;

    public Array getArray(int parameterIndex) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException;

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException;

    public Blob getBlob(int parameterIndex) throws RemoteException, SQLException;

    public boolean getBoolean(int parameterIndex) throws RemoteException, SQLException;

    public byte getByte(int parameterIndex) throws RemoteException, SQLException;

    public byte[] getBytes(int parameterIndex) throws RemoteException, SQLException;

    public Clob getClob(int parameterIndex) throws RemoteException, SQLException;

    public Date getDate(int parameterIndex) throws RemoteException, SQLException;

    public Date getDate(int parameterIndex, Calendar calendar) throws RemoteException, SQLException;

    public double getDouble(int parameterIndex) throws RemoteException, SQLException;

    public float getFloat(int parameterIndex) throws RemoteException, SQLException;

    public int getInt(int parameterIndex) throws RemoteException, SQLException;

    public long getLong(int parameterIndex) throws RemoteException, SQLException;

    public Object getObject(int parameterIndex) throws RemoteException, SQLException;

    public Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException;

    public Ref getRef(int parameterIndex) throws RemoteException, SQLException;

    public short getShort(int parameterIndex) throws RemoteException, SQLException;

    public String getString(int parameterIndex) throws RemoteException, SQLException;

    public Time getTime(int parameterIndex) throws RemoteException, SQLException;

    public Time getTime(int parameterIndex, Calendar calendar) throws RemoteException, SQLException;

    public Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException;

    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws RemoteException, SQLException;

    public URL getURL(int parameterIndex) throws RemoteException, SQLException;

    public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException;

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException;

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;

    public boolean wasNull() throws RemoteException, SQLException;
}
