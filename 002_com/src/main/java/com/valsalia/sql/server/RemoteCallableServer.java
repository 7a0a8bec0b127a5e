package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.SQLException;

/** Serves a callable statement of a served connection over RMI. */
class RemoteCallableServer extends RemotePreparedServer implements RemoteCallableStatement {
    private final CallableStatement callable;
    private String[] parameterNames = new String[0];

    RemoteCallableServer(CallableStatement target) throws RemoteException {
        super(target);
        this.callable = target;
    }

    /**
     * The number of the named parameter: its place among the names asked for so far, a new name
     * getting the next number.
     */
    public synchronized int findParameter(String name) throws RemoteException, SQLException {
        for (int i = 0; i < parameterNames.length; i++)
            if (parameterNames[i].equalsIgnoreCase(name))
                return i + 1;
        String[] grown = new String[parameterNames.length + 1];
        System.arraycopy(parameterNames, 0, grown, 0, parameterNames.length);
        grown[parameterNames.length] = name;
        parameterNames = grown;
        return grown.length;
    }

    public java.sql.Array getArray(int a0) throws RemoteException, SQLException {
        return SerialValues.array(callable.getArray(a0));
    }

    public java.math.BigDecimal getBigDecimal(int a0) throws RemoteException, SQLException {
        return callable.getBigDecimal(a0);
    }

    public java.math.BigDecimal getBigDecimal(int a0, int a1) throws RemoteException, SQLException {
        return callable.getBigDecimal(a0, a1);
    }

    public java.sql.Blob getBlob(int a0) throws RemoteException, SQLException {
        return SerialValues.blob(callable.getBlob(a0));
    }

    public boolean getBoolean(int a0) throws RemoteException, SQLException {
        return callable.getBoolean(a0);
    }

    public byte getByte(int a0) throws RemoteException, SQLException {
        return callable.getByte(a0);
    }

    public byte[] getBytes(int a0) throws RemoteException, SQLException {
        return callable.getBytes(a0);
    }

    public java.sql.Clob getClob(int a0) throws RemoteException, SQLException {
        return SerialValues.clob(callable.getClob(a0));
    }

    public java.sql.Date getDate(int a0) throws RemoteException, SQLException {
        return callable.getDate(a0);
    }

    public java.sql.Date getDate(int a0, java.util.Calendar a1) throws RemoteException, SQLException {
        return callable.getDate(a0, a1);
    }

    public double getDouble(int a0) throws RemoteException, SQLException {
        return callable.getDouble(a0);
    }

    public float getFloat(int a0) throws RemoteException, SQLException {
        return callable.getFloat(a0);
    }

    public int getInt(int a0) throws RemoteException, SQLException {
        return callable.getInt(a0);
    }

    public long getLong(int a0) throws RemoteException, SQLException {
        return callable.getLong(a0);
    }

    public Object getObject(int a0) throws RemoteException, SQLException {
        return SerialValues.value(callable.getObject(a0));
    }

    public Object getObject(int a0, java.util.Map a1) throws RemoteException, SQLException {
        return SerialValues.value(callable.getObject(a0, a1));
    }

    public java.sql.Ref getRef(int a0) throws RemoteException, SQLException {
        return SerialValues.ref(callable.getRef(a0));
    }

    public short getShort(int a0) throws RemoteException, SQLException {
        return callable.getShort(a0);
    }

    public String getString(int a0) throws RemoteException, SQLException {
        return callable.getString(a0);
    }

    public java.sql.Time getTime(int a0) throws RemoteException, SQLException {
        return callable.getTime(a0);
    }

    public java.sql.Time getTime(int a0, java.util.Calendar a1) throws RemoteException, SQLException {
        return callable.getTime(a0, a1);
    }

    public java.sql.Timestamp getTimestamp(int a0) throws RemoteException, SQLException {
        return callable.getTimestamp(a0);
    }

    public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws RemoteException, SQLException {
        return callable.getTimestamp(a0, a1);
    }

    public java.net.URL getURL(int a0) throws RemoteException, SQLException {
        return callable.getURL(a0);
    }

    public void registerOutParameter(int a0, int a1) throws RemoteException, SQLException {
        callable.registerOutParameter(a0, a1);
    }

    public void registerOutParameter(int a0, int a1, String a2) throws RemoteException, SQLException {
        callable.registerOutParameter(a0, a1, a2);
    }

    public void registerOutParameter(int a0, int a1, int a2) throws RemoteException, SQLException {
        callable.registerOutParameter(a0, a1, a2);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return callable.wasNull();
    }

}
