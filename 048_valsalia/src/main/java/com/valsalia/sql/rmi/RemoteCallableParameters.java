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

    int findParameter(String parameterName)
        throws RemoteException, SQLException;

    Array getArray(int parameterIndex)
        throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int parameterIndex)
        throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws RemoteException, SQLException;

    Blob getBlob(int parameterIndex)
        throws RemoteException, SQLException;

    boolean getBoolean(int parameterIndex)
        throws RemoteException, SQLException;

    byte getByte(int parameterIndex)
        throws RemoteException, SQLException;

    byte[] getBytes(int parameterIndex)
        throws RemoteException, SQLException;

    Clob getClob(int parameterIndex)
        throws RemoteException, SQLException;

    Date getDate(int parameterIndex)
        throws RemoteException, SQLException;

    Date getDate(int parameterIndex, Calendar cal)
        throws RemoteException, SQLException;

    double getDouble(int parameterIndex)
        throws RemoteException, SQLException;

    float getFloat(int parameterIndex)
        throws RemoteException, SQLException;

    int getInt(int parameterIndex)
        throws RemoteException, SQLException;

    long getLong(int parameterIndex)
        throws RemoteException, SQLException;

    Object getObject(int parameterIndex)
        throws RemoteException, SQLException;

    Object getObject(int parameterIndex, Map map)
        throws RemoteException, SQLException;

    Ref getRef(int parameterIndex)
        throws RemoteException, SQLException;

    short getShort(int parameterIndex)
        throws RemoteException, SQLException;

    String getString(int parameterIndex)
        throws RemoteException, SQLException;

    Time getTime(int parameterIndex)
        throws RemoteException, SQLException;

    Time getTime(int parameterIndex, Calendar cal)
        throws RemoteException, SQLException;

    Timestamp getTimestamp(int parameterIndex)
        throws RemoteException, SQLException;

    Timestamp getTimestamp(int parameterIndex, Calendar cal)
        throws RemoteException, SQLException;

    URL getURL(int parameterIndex)
        throws RemoteException, SQLException;

    void registerOutParameter(int parameterIndex, int sqlType)
        throws RemoteException, SQLException;

    void registerOutParameter(int parameterIndex, int sqlType, int scale)
        throws RemoteException, SQLException;

    void registerOutParameter(int parameterIndex, int sqlType, String typeName)
        throws RemoteException, SQLException;

    void setArray(int parameterIndex, Array x)
        throws RemoteException, SQLException;

    void setBigDecimal(int parameterIndex, BigDecimal x)
        throws RemoteException, SQLException;

    void setBlob(int parameterIndex, Blob x)
        throws RemoteException, SQLException;

    void setBytes(int parameterIndex, byte[] x)
        throws RemoteException, SQLException;

    void setClob(int parameterIndex, Clob x)
        throws RemoteException, SQLException;

    void setDate(int parameterIndex, Date x)
        throws RemoteException, SQLException;

    void setDate(int parameterIndex, Date x, Calendar cal)
        throws RemoteException, SQLException;

    void setRef(int parameterIndex, Ref x)
        throws RemoteException, SQLException;

    void setTime(int parameterIndex, Time x)
        throws RemoteException, SQLException;

    void setTime(int parameterIndex, Time x, Calendar cal)
        throws RemoteException, SQLException;

    void setTimestamp(int parameterIndex, Timestamp x)
        throws RemoteException, SQLException;

    void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
        throws RemoteException, SQLException;

    boolean wasNull()
        throws RemoteException, SQLException;

}
