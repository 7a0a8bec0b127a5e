package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** A result set's metadata on the RMI client: each call is answered by the server's metadata. */
public class ClientResultSetMetaData implements ResultSetMetaData {
    private final RemoteResultSetMetaData metaData;

    ClientResultSetMetaData(RemoteResultSetMetaData metaData) {
        this.metaData = metaData;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public String getCatalogName(int column) throws SQLException {
        try {
            return metaData.getCatalogName(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnClassName(int column) throws SQLException {
        try {
            return metaData.getColumnClassName(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getColumnCount() throws SQLException {
        try {
            return metaData.getColumnCount();
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            return metaData.getColumnDisplaySize(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnLabel(int column) throws SQLException {
        try {
            return metaData.getColumnLabel(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnName(int column) throws SQLException {
        try {
            return metaData.getColumnName(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getColumnType(int column) throws SQLException {
        try {
            return metaData.getColumnType(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        try {
            return metaData.getColumnTypeName(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getPrecision(int column) throws SQLException {
        try {
            return metaData.getPrecision(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getScale(int column) throws SQLException {
        try {
            return metaData.getScale(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getSchemaName(int column) throws SQLException {
        try {
            return metaData.getSchemaName(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getTableName(int column) throws SQLException {
        try {
            return metaData.getTableName(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            return metaData.isAutoIncrement(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return metaData.isCaseSensitive(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isCurrency(int column) throws SQLException {
        try {
            return metaData.isCurrency(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        try {
            return metaData.isDefinitelyWritable(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int isNullable(int column) throws SQLException {
        try {
            return metaData.isNullable(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        try {
            return metaData.isReadOnly(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isSearchable(int column) throws SQLException {
        try {
            return metaData.isSearchable(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isSigned(int column) throws SQLException {
        try {
            return metaData.isSigned(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isWritable(int column) throws SQLException {
        try {
            return metaData.isWritable(column);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }
}
