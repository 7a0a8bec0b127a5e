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

    public java.sql.Array getArray(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.array(callable.getArray(columnIndex));
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        return callable.getBigDecimal(columnIndex);
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        return callable.getBigDecimal(columnIndex, scale);
    }

    public java.sql.Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.blob(callable.getBlob(columnIndex));
    }

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        return callable.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        return callable.getByte(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        return callable.getBytes(columnIndex);
    }

    public java.sql.Clob getClob(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.clob(callable.getClob(columnIndex));
    }

    public java.sql.Date getDate(int columnIndex) throws RemoteException, SQLException {
        return callable.getDate(columnIndex);
    }

    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException {
        return callable.getDate(columnIndex, cal);
    }

    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        return callable.getDouble(columnIndex);
    }

    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        return callable.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) throws RemoteException, SQLException {
        return callable.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws RemoteException, SQLException {
        return callable.getLong(columnIndex);
    }

    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.value(callable.getObject(columnIndex));
    }

    public Object getObject(int columnIndex, java.util.Map map) throws RemoteException, SQLException {
        return SerialValues.value(callable.getObject(columnIndex, map));
    }

    public java.sql.Ref getRef(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.ref(callable.getRef(columnIndex));
    }

    public short getShort(int columnIndex) throws RemoteException, SQLException {
        return callable.getShort(columnIndex);
    }

    public String getString(int columnIndex) throws RemoteException, SQLException {
        return callable.getString(columnIndex);
    }

    public java.sql.Time getTime(int columnIndex) throws RemoteException, SQLException {
        return callable.getTime(columnIndex);
    }

    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException {
        return callable.getTime(columnIndex, cal);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        return callable.getTimestamp(columnIndex);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException {
        return callable.getTimestamp(columnIndex, cal);
    }

    public java.net.URL getURL(int columnIndex) throws RemoteException, SQLException {
        return callable.getURL(columnIndex);
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException {
        callable.registerOutParameter(parameterIndex, sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException {
        callable.registerOutParameter(parameterIndex, sqlType, typeName);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException {
        callable.registerOutParameter(parameterIndex, sqlType, scale);
    }

    public boolean wasNull() throws RemoteException, SQLException {
        return callable.wasNull();
    }

}
