package com.valsalia.sql.server;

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
import java.sql.CallableStatement;
import java.sql.SQLFeatureNotSupportedException;
import com.valsalia.sql.remote.RemoteCallableStub;
import javax.sql.rowset.serial.SerialArray;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialRef;

/**
 * Server object of a RemoteCallableStatement2: each call runs on the callable statement it holds.
 */
public class CallableStatementServer extends PreparedStatementServer implements RemoteCallableStub {
    protected final CallableStatement callable;

    protected CallableStatementServer(CallableStatement target) throws RemoteException {
        super(target);
        this.callable = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static CallableStatementServer wrap(CallableStatement target) throws RemoteException {
        return target == null ? null : new CallableStatementServer(target);
    }

    /** JDBC reads named parameters by name only: no index can be told for a name. */
    public int findParameter(String name) throws RemoteException, SQLException {
        throw new SQLFeatureNotSupportedException("Parameter index of " + name);
    }

    public Array getArray(int parameterIndex) throws RemoteException, SQLException {
        Array array = callable.getArray(parameterIndex);
        return array == null ? null : new SerialArray(array);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException {
        return callable.getBigDecimal(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException {
        return callable.getBigDecimal(parameterIndex, scale);
    }

    public Blob getBlob(int parameterIndex) throws RemoteException, SQLException {
        Blob blob = callable.getBlob(parameterIndex);
        return blob == null ? null : new SerialBlob(blob);
    }

    public boolean getBoolean(int parameterIndex) throws RemoteException, SQLException {
        return callable.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws RemoteException, SQLException {
        return callable.getByte(parameterIndex);
    }

    public byte[] getBytes(int parameterIndex) throws RemoteException, SQLException {
        return callable.getBytes(parameterIndex);
    }

    public Clob getClob(int parameterIndex) throws RemoteException, SQLException {
        Clob clob = callable.getClob(parameterIndex);
        return clob == null ? null : new SerialClob(clob);
    }

    public Date getDate(int parameterIndex) throws RemoteException, SQLException {
        return callable.getDate(parameterIndex);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws RemoteException, SQLException {
        return callable.getDate(parameterIndex, cal);
    }

    public double getDouble(int parameterIndex) throws RemoteException, SQLException {
        return callable.getDouble(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws RemoteException, SQLException {
        return callable.getFloat(parameterIndex);
    }

    public int getInt(int parameterIndex) throws RemoteException, SQLException {
        return callable.getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws RemoteException, SQLException {
        return callable.getLong(parameterIndex);
    }

    public Object getObject(int parameterIndex) throws RemoteException, SQLException {
        return callable.getObject(parameterIndex);
    }

    public Object getObject(int parameterIndex, Map map) throws RemoteException, SQLException {
        return callable.getObject(parameterIndex, map);
    }

    public Ref getRef(int parameterIndex) throws RemoteException, SQLException {
        Ref ref = callable.getRef(parameterIndex);
        return ref == null ? null : new SerialRef(ref);
    }

    public short getShort(int parameterIndex) throws RemoteException, SQLException {
        return callable.getShort(parameterIndex);
    }

    public String getString(int parameterIndex) throws RemoteException, SQLException {
        return callable.getString(parameterIndex);
    }

    public Time getTime(int parameterIndex) throws RemoteException, SQLException {
        return callable.getTime(parameterIndex);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws RemoteException, SQLException {
        return callable.getTime(parameterIndex, cal);
    }

    public Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException {
        return callable.getTimestamp(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException {
        return callable.getTimestamp(parameterIndex, cal);
    }

    public URL getURL(int parameterIndex) throws RemoteException, SQLException {
        return callable.getURL(parameterIndex);
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException {
        callable.registerOutParameter(parameterIndex, sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException {
        callable.registerOutParameter(parameterIndex, sqlType, scale);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException {
        callable.registerOutParameter(parameterIndex, sqlType, typeName);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return callable.wasNull();
    }
}
