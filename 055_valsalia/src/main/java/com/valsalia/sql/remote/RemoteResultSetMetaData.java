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

    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            return remote.isAutoIncrement(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return remote.isCaseSensitive(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isSearchable(int column) throws SQLException {
        try {
            return remote.isSearchable(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isCurrency(int column) throws SQLException {
        try {
            return remote.isCurrency(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int isNullable(int column) throws SQLException {
        try {
            return remote.isNullable(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isSigned(int column) throws SQLException {
        try {
            return remote.isSigned(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            return remote.getColumnDisplaySize(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnLabel(int column) throws SQLException {
        try {
            return remote.getColumnLabel(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnName(int column) throws SQLException {
        try {
            return remote.getColumnName(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getSchemaName(int column) throws SQLException {
        try {
            return remote.getSchemaName(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getPrecision(int column) throws SQLException {
        try {
            return remote.getPrecision(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getScale(int column) throws SQLException {
        try {
            return remote.getScale(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getTableName(int column) throws SQLException {
        try {
            return remote.getTableName(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getCatalogName(int column) throws SQLException {
        try {
            return remote.getCatalogName(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getColumnType(int column) throws SQLException {
        try {
            return remote.getColumnType(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        try {
            return remote.getColumnTypeName(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        try {
            return remote.isReadOnly(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isWritable(int column) throws SQLException {
        try {
            return remote.isWritable(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        try {
            return remote.isDefinitelyWritable(column);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getColumnClassName(int column) throws SQLException {
        try {
            return remote.getColumnClassName(column);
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
