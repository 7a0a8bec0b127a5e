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

    public String getCatalogName(int p0) throws SQLException {
        try {
            return metaData.getCatalogName(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnClassName(int p0) throws SQLException {
        try {
            return metaData.getColumnClassName(p0);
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

    public int getColumnDisplaySize(int p0) throws SQLException {
        try {
            return metaData.getColumnDisplaySize(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnLabel(int p0) throws SQLException {
        try {
            return metaData.getColumnLabel(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnName(int p0) throws SQLException {
        try {
            return metaData.getColumnName(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getColumnType(int p0) throws SQLException {
        try {
            return metaData.getColumnType(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getColumnTypeName(int p0) throws SQLException {
        try {
            return metaData.getColumnTypeName(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getPrecision(int p0) throws SQLException {
        try {
            return metaData.getPrecision(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int getScale(int p0) throws SQLException {
        try {
            return metaData.getScale(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getSchemaName(int p0) throws SQLException {
        try {
            return metaData.getSchemaName(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public String getTableName(int p0) throws SQLException {
        try {
            return metaData.getTableName(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isAutoIncrement(int p0) throws SQLException {
        try {
            return metaData.isAutoIncrement(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isCaseSensitive(int p0) throws SQLException {
        try {
            return metaData.isCaseSensitive(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isCurrency(int p0) throws SQLException {
        try {
            return metaData.isCurrency(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isDefinitelyWritable(int p0) throws SQLException {
        try {
            return metaData.isDefinitelyWritable(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public int isNullable(int p0) throws SQLException {
        try {
            return metaData.isNullable(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isReadOnly(int p0) throws SQLException {
        try {
            return metaData.isReadOnly(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isSearchable(int p0) throws SQLException {
        try {
            return metaData.isSearchable(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isSigned(int p0) throws SQLException {
        try {
            return metaData.isSigned(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }

    public boolean isWritable(int p0) throws SQLException {
        try {
            return metaData.isWritable(p0);
        } catch (RemoteException e) {
            throw ClientStatement.remote(e);
        }
    }
}
