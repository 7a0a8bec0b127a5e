package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import com.valsalia.global.SQLState;

/**
 * ResultSetMetaData read from an RMI server, one remote call a method.
 */
public class RemoteResultSetMetaData implements java.sql.ResultSetMetaData {
    private final RemoteMetaData remote;

    public RemoteResultSetMetaData(RemoteMetaData remote) {
        this.remote = remote;
    }

    public int getColumnCount() throws SQLException {
        try {
            return remote.getColumnCount();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isAutoIncrement(int a0) throws SQLException {
        try {
            return remote.isAutoIncrement(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isCaseSensitive(int a0) throws SQLException {
        try {
            return remote.isCaseSensitive(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isSearchable(int a0) throws SQLException {
        try {
            return remote.isSearchable(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isCurrency(int a0) throws SQLException {
        try {
            return remote.isCurrency(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int isNullable(int a0) throws SQLException {
        try {
            return remote.isNullable(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isSigned(int a0) throws SQLException {
        try {
            return remote.isSigned(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getColumnDisplaySize(int a0) throws SQLException {
        try {
            return remote.getColumnDisplaySize(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnLabel(int a0) throws SQLException {
        try {
            return remote.getColumnLabel(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnName(int a0) throws SQLException {
        try {
            return remote.getColumnName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getSchemaName(int a0) throws SQLException {
        try {
            return remote.getSchemaName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getPrecision(int a0) throws SQLException {
        try {
            return remote.getPrecision(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getScale(int a0) throws SQLException {
        try {
            return remote.getScale(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getTableName(int a0) throws SQLException {
        try {
            return remote.getTableName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getCatalogName(int a0) throws SQLException {
        try {
            return remote.getCatalogName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getColumnType(int a0) throws SQLException {
        try {
            return remote.getColumnType(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnTypeName(int a0) throws SQLException {
        try {
            return remote.getColumnTypeName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isReadOnly(int a0) throws SQLException {
        try {
            return remote.isReadOnly(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isWritable(int a0) throws SQLException {
        try {
            return remote.isWritable(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isDefinitelyWritable(int a0) throws SQLException {
        try {
            return remote.isDefinitelyWritable(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnClassName(int a0) throws SQLException {
        try {
            return remote.getColumnClassName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
