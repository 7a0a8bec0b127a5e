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

    public Array getArray(int index) throws RemoteException, SQLException {
        Array array = callable.getArray(index);
        return array == null ? null : new SerialArray(array);
    }

    public BigDecimal getBigDecimal(int index) throws RemoteException, SQLException {
        return callable.getBigDecimal(index);
    }

    public BigDecimal getBigDecimal(int index1, int index2) throws RemoteException, SQLException {
        return callable.getBigDecimal(index1, index2);
    }

    public Blob getBlob(int index) throws RemoteException, SQLException {
        Blob blob = callable.getBlob(index);
        return blob == null ? null : new SerialBlob(blob);
    }

    public boolean getBoolean(int index) throws RemoteException, SQLException {
        return callable.getBoolean(index);
    }

    public byte getByte(int index) throws RemoteException, SQLException {
        return callable.getByte(index);
    }

    public byte[] getBytes(int index) throws RemoteException, SQLException {
        return callable.getBytes(index);
    }

    public Clob getClob(int index) throws RemoteException, SQLException {
        Clob clob = callable.getClob(index);
        return clob == null ? null : new SerialClob(clob);
    }

    public Date getDate(int index) throws RemoteException, SQLException {
        return callable.getDate(index);
    }

    public Date getDate(int index, Calendar calendar) throws RemoteException, SQLException {
        return callable.getDate(index, calendar);
    }

    public double getDouble(int index) throws RemoteException, SQLException {
        return callable.getDouble(index);
    }

    public float getFloat(int index) throws RemoteException, SQLException {
        return callable.getFloat(index);
    }

    public int getInt(int index) throws RemoteException, SQLException {
        return callable.getInt(index);
    }

    public long getLong(int index) throws RemoteException, SQLException {
        return callable.getLong(index);
    }

    public Object getObject(int index) throws RemoteException, SQLException {
        return callable.getObject(index);
    }

    public Object getObject(int index, Map map) throws RemoteException, SQLException {
        return callable.getObject(index, map);
    }

    public Ref getRef(int index) throws RemoteException, SQLException {
        Ref ref = callable.getRef(index);
        return ref == null ? null : new SerialRef(ref);
    }

    public short getShort(int index) throws RemoteException, SQLException {
        return callable.getShort(index);
    }

    public String getString(int index) throws RemoteException, SQLException {
        return callable.getString(index);
    }

    public Time getTime(int index) throws RemoteException, SQLException {
        return callable.getTime(index);
    }

    public Time getTime(int index, Calendar calendar) throws RemoteException, SQLException {
        return callable.getTime(index, calendar);
    }

    public Timestamp getTimestamp(int index) throws RemoteException, SQLException {
        return callable.getTimestamp(index);
    }

    public Timestamp getTimestamp(int index, Calendar calendar) throws RemoteException, SQLException {
        return callable.getTimestamp(index, calendar);
    }

    public URL getURL(int index) throws RemoteException, SQLException {
        return callable.getURL(index);
    }

    public void registerOutParameter(int index1, int index2) throws RemoteException, SQLException {
        callable.registerOutParameter(index1, index2);
    }

    public void registerOutParameter(int index1, int index2, int index3) throws RemoteException, SQLException {
        callable.registerOutParameter(index1, index2, index3);
    }

    public void registerOutParameter(int index1, int index2, String name) throws RemoteException, SQLException {
        callable.registerOutParameter(index1, index2, name);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return callable.wasNull();
    }
}
