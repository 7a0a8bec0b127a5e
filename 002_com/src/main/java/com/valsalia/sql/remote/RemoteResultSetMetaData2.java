/*
 * Wraps a remote RemoteResultSetMetaData stub so client code can use it as a plain JDBC
 * ResultSetMetaData. Every column query is a blocking remote call to the same-named method on the
 * stub, with the column index passed through unchanged. Nothing is cached, so each repeated call
 * costs another round trip. Any RemoteException from the stub is turned into an SQLException by
 * error, so callers only see the JDBC exception type.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** Client-side ResultSetMetaData that forwards each call to a RemoteResultSetMetaData over RMI. */
public class RemoteResultSetMetaData2 implements ResultSetMetaData {
    /**
     * Remote stub that receives every metadata call; it is set once in the constructor and never
     * replaced.
     */
    private final RemoteResultSetMetaData remote;

    /**
     * The stub is stored as given; a null stub is not rejected here and only fails, with a
     * NullPointerException, on the first call.
     */
    public RemoteResultSetMetaData2(RemoteResultSetMetaData remote) {
        this.remote = remote;
    }

    /**
     * Builds the SQLException thrown in place of a RemoteException by passing the original
     * exception and a fixed code to ErrorFactory; every forwarding method uses it, so they all
     * report transport failures the same way.
     */
    private static SQLException error(RemoteException e) {
        return ErrorFactory.create(e, 655616);
    }

    /**
     * Asks the remote side for the count on every call; the result is not kept locally.
     */
    public int getColumnCount() throws SQLException {
        try { return remote.getColumnCount(); } catch (RemoteException e) { throw error(e); }
    }

    /**
     * Column indexes are handed over as given, with no range check on this side; an index outside
     * 1..getColumnCount() is judged by the remote stub.
     */
    public boolean isAutoIncrement(int c) throws SQLException {
        try { return remote.isAutoIncrement(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isCaseSensitive(int c) throws SQLException {
        try { return remote.isCaseSensitive(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isSearchable(int c) throws SQLException {
        try { return remote.isSearchable(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isCurrency(int c) throws SQLException {
        try { return remote.isCurrency(c); } catch (RemoteException e) { throw error(e); }
    }

    public int isNullable(int c) throws SQLException {
        try { return remote.isNullable(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isSigned(int c) throws SQLException {
        try { return remote.isSigned(c); } catch (RemoteException e) { throw error(e); }
    }

    public int getColumnDisplaySize(int c) throws SQLException {
        try { return remote.getColumnDisplaySize(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getColumnLabel(int c) throws SQLException {
        try { return remote.getColumnLabel(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getColumnName(int c) throws SQLException {
        try { return remote.getColumnName(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getSchemaName(int c) throws SQLException {
        try { return remote.getSchemaName(c); } catch (RemoteException e) { throw error(e); }
    }

    public int getPrecision(int c) throws SQLException {
        try { return remote.getPrecision(c); } catch (RemoteException e) { throw error(e); }
    }

    public int getScale(int c) throws SQLException {
        try { return remote.getScale(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getTableName(int c) throws SQLException {
        try { return remote.getTableName(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getCatalogName(int c) throws SQLException {
        try { return remote.getCatalogName(c); } catch (RemoteException e) { throw error(e); }
    }

    public int getColumnType(int c) throws SQLException {
        try { return remote.getColumnType(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getColumnTypeName(int c) throws SQLException {
        try { return remote.getColumnTypeName(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isReadOnly(int c) throws SQLException {
        try { return remote.isReadOnly(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isWritable(int c) throws SQLException {
        try { return remote.isWritable(c); } catch (RemoteException e) { throw error(e); }
    }

    public boolean isDefinitelyWritable(int c) throws SQLException {
        try { return remote.isDefinitelyWritable(c); } catch (RemoteException e) { throw error(e); }
    }

    public String getColumnClassName(int c) throws SQLException {
        try { return remote.getColumnClassName(c); } catch (RemoteException e) { throw error(e); }
    }

    /**
     * Only this object itself can be unwrapped. If it is an instance of iface it is returned;
     * otherwise SQLFeatureNotSupportedException is thrown, so the remote stub is never exposed
     * through unwrap.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException("Not a wrapper of " + iface.getName());
    }

    /**
     * Matches unwrap: true exactly when unwrap would return this object instead of throwing.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
