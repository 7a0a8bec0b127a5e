package com.valsalia.sql.rmi;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote side of a callable statement, as RMICallableStatementServer_Stub forwards it and
 * RemoteCallableStatement calls it: the prepared-statement calls plus OUT parameters.
 */
public interface RemoteCallableParameters extends RemotePreparedStatement {

    int[] executeBatch()
        throws RemoteException, SQLException;

    int findParameter(String paramString)
        throws RemoteException, SQLException;

    Array getArray(int paramInt)
        throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int paramInt)
        throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int paramInt1, int paramInt2)
        throws RemoteException, SQLException;

    Blob getBlob(int paramInt)
        throws RemoteException, SQLException;

    boolean getBoolean(int paramInt)
        throws RemoteException, SQLException;

    byte getByte(int paramInt)
        throws RemoteException, SQLException;

    byte[] getBytes(int paramInt)
        throws RemoteException, SQLException;

    Clob getClob(int paramInt)
        throws RemoteException, SQLException;

    Date getDate(int paramInt)
        throws RemoteException, SQLException;

    Date getDate(int paramInt, Calendar paramCalendar)
        throws RemoteException, SQLException;

    double getDouble(int paramInt)
        throws RemoteException, SQLException;

    float getFloat(int paramInt)
        throws RemoteException, SQLException;

    int getInt(int paramInt)
        throws RemoteException, SQLException;

    long getLong(int paramInt)
        throws RemoteException, SQLException;

    Object getObject(int paramInt)
        throws RemoteException, SQLException;

    Object getObject(int paramInt, Map paramMap)
        throws RemoteException, SQLException;

    Ref getRef(int paramInt)
        throws RemoteException, SQLException;

    short getShort(int paramInt)
        throws RemoteException, SQLException;

    String getString(int paramInt)
        throws RemoteException, SQLException;

    Time getTime(int paramInt)
        throws RemoteException, SQLException;

    Time getTime(int paramInt, Calendar paramCalendar)
        throws RemoteException, SQLException;

    Timestamp getTimestamp(int paramInt)
        throws RemoteException, SQLException;

    Timestamp getTimestamp(int paramInt, Calendar paramCalendar)
        throws RemoteException, SQLException;

    URL getURL(int paramInt)
        throws RemoteException, SQLException;

    void registerOutParameter(int paramInt1, int paramInt2)
        throws RemoteException, SQLException;

    void registerOutParameter(int paramInt1, int paramInt2, int paramInt3)
        throws RemoteException, SQLException;

    void registerOutParameter(int paramInt1, int paramInt2, String paramString)
        throws RemoteException, SQLException;

    void setArray(int paramInt, Array paramArray)
        throws RemoteException, SQLException;

    void setBigDecimal(int paramInt, BigDecimal paramBigDecimal)
        throws RemoteException, SQLException;

    void setBlob(int paramInt, Blob paramBlob)
        throws RemoteException, SQLException;

    void setBytes(int paramInt, byte[] paramArrayOfByte)
        throws RemoteException, SQLException;

    void setClob(int paramInt, Clob paramClob)
        throws RemoteException, SQLException;

    void setDate(int paramInt, Date paramDate)
        throws RemoteException, SQLException;

    void setDate(int paramInt, Date paramDate, Calendar paramCalendar)
        throws RemoteException, SQLException;

    void setRef(int paramInt, Ref paramRef)
        throws RemoteException, SQLException;

    void setTime(int paramInt, Time paramTime)
        throws RemoteException, SQLException;

    void setTime(int paramInt, Time paramTime, Calendar paramCalendar)
        throws RemoteException, SQLException;

    void setTimestamp(int paramInt, Timestamp paramTimestamp)
        throws RemoteException, SQLException;

    void setTimestamp(int paramInt, Timestamp paramTimestamp, Calendar paramCalendar)
        throws RemoteException, SQLException;

    boolean wasNull()
        throws RemoteException, SQLException;

}
