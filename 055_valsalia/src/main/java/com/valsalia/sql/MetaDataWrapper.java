/*
 * Wraps a JDBC ResultSetMetaData so that its failures reach the owning DelegatingConnection. Each
 * metadata accessor passes its column argument unchanged to the wrapped instance and returns that
 * result. On an SQLException it first hands the exception to the owner through reportError, then
 * rethrows the same exception object, so callers still see the original failure. The only shared
 * state is the delegate and owner references fixed at construction, and no call order is required
 * between the accessors.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MetaDataWrapper implements ResultSetMetaData {
    /**
     * The wrapped <tt>ResultSetMetaData</tt>.
     */
    private ResultSetMetaData delegate;

    /**
     * The <tt>DelegatingConnection</tt> this <tt>ResultSetMetaData</tt>
     * belongs to.
     */
    private DelegatingConnection owner;

  /**
     * Create a wrapper for the ResultSetMetaData argument, so that errors of
     * the wrapped instance are reported to the owning connection.
     *
     * @param meta the ResultSetMetaData instance to be wrapped.
     * @param c the DelegatingConnection object the ResultSetMetaData belongs
     * to.
     */
    public MetaDataWrapper(ResultSetMetaData meta, DelegatingConnection c) {
        // Both references are stored as given and not checked here; owner has to be non-null by
        // the time any wrapped call fails, because reportError dereferences it directly.
        this.delegate = meta;
        this.owner = c;
    }

    /**
     * Provide a way to report an error to the DelegatingConnection instance
     * which created this ResultSetMetaData instance.
     *
     * @param ex SQLException to be processed by
     *      DelegatingConnection.onError()
     */
    protected void reportError(SQLException ex) {
        // The owner decides what reporting means; a GlobalTxConnection owner, for example, passes
        // the exception on to its PooledXAConnection's fireErrorEvent when that source is still
        // set.
        owner.onError(ex);
    }

    /**
     * Each accessor below follows this same pattern: forward, and on failure report and then
     * rethrow the caught instance, so the caller's catch blocks behave as if the delegate had been
     * called directly.
     */
    public boolean isReadOnly(int column) throws SQLException {
        try {
            return delegate.isReadOnly(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    /**
     * No range check is made on column numbers anywhere in this wrapper; the delegate alone
     * decides whether an index is valid (JDBC numbers columns from 1).
     */
    public int getColumnCount() throws SQLException {
        try {
            return delegate.getColumnCount();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            return delegate.isAutoIncrement(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return delegate.isCaseSensitive(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isSearchable(int column) throws SQLException {
        try {
            return delegate.isSearchable(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isCurrency(int column) throws SQLException {
        try {
            return delegate.isCurrency(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    /**
     * The int passed through is one of the ResultSetMetaData nullability constants (columnNoNulls,
     * columnNullable, columnNullableUnknown), chosen by the delegate.
     */
    public int isNullable(int column) throws SQLException {
        try {
            return delegate.isNullable(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isSigned(int column) throws SQLException {
        try {
            return delegate.isSigned(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            return delegate.getColumnDisplaySize(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getColumnLabel(int column) throws SQLException {
        try {
            return delegate.getColumnLabel(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getColumnName(int column) throws SQLException {
        try {
            return delegate.getColumnName(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getSchemaName(int column) throws SQLException {
        try {
            return delegate.getSchemaName(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getPrecision(int column) throws SQLException {
        try {
            return delegate.getPrecision(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getScale(int column) throws SQLException {
        try {
            return delegate.getScale(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getTableName(int column) throws SQLException {
        try {
            return delegate.getTableName(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getCatalogName(int column) throws SQLException {
        try {
            return delegate.getCatalogName(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    /**
     * The result is a java.sql.Types code taken straight from the delegate, with no mapping
     * applied.
     */
    public int getColumnType(int column) throws SQLException {
        try {
            return delegate.getColumnType(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        try {
            return delegate.getColumnTypeName(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isWritable(int column) throws SQLException {
        try {
            return delegate.isWritable(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        try {
            return delegate.isDefinitelyWritable(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getColumnClassName(int column) throws SQLException {
        try {
            return delegate.getColumnClassName(column);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    /**
     * This object is checked first, then the delegate; an SQLException thrown by the delegate here
     * propagates without being reported to the owner.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    /**
     * Because this class itself implements ResultSetMetaData, unwrap(ResultSetMetaData.class)
     * returns this wrapper and not the delegate; only interfaces the wrapper lacks are resolved by
     * the delegate, and its failures are not reported.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : delegate.unwrap(iface);
    }
}
