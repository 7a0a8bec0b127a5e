/*
 * Wraps a ParameterMetaData so every SQLException from it is first reported to the owning
 * ConnectionWrapper. Each query method forwards to the wrapped object; on failure it calls
 * handleError and then rethrows the same exception, so callers still see the original error.
 * Instances come only from the static wrap, as the constructor is private.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData {

    /**
     * The wrapped metadata; every query goes to it unchanged.
     */
    private ParameterMetaData delegate;
    /**
     * Receives each SQLException from the delegate before it is rethrown.
     */
    private ConnectionWrapper errorHandler;

    static ParameterMetaData wrap(ParameterMetaData md, ConnectionWrapper wrapper) {
        return new ParameterMetaDataWrapper(md, wrapper);
    }

    private ParameterMetaDataWrapper(ParameterMetaData md, ConnectionWrapper wrapper) {
        this.delegate = md;
        this.errorHandler = wrapper;
    }

    /**
     * Overridable hook; by default it forwards to the connection wrapper.
     */
    protected void handleError(SQLException e) {
        errorHandler.handleError(e);
    }

    public int isNullable(int param) throws SQLException {
        try {
            return delegate.isNullable(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isSigned(int param) throws SQLException {
        try {
            return delegate.isSigned(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getPrecision(int param) throws SQLException {
        try {
            return delegate.getPrecision(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getScale(int param) throws SQLException {
        try {
            return delegate.getScale(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getParameterCount() throws SQLException {
        try {
            return delegate.getParameterCount();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getParameterType(int param) throws SQLException {
        try {
            return delegate.getParameterType(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getParameterTypeName(int param) throws SQLException {
        try {
            return delegate.getParameterTypeName(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getParameterClassName(int param) throws SQLException {
        try {
            return delegate.getParameterClassName(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getParameterMode(int param) throws SQLException {
        try {
            return delegate.getParameterMode(param);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Casts this wrapper, not the delegate, so asking for the delegate's own class fails with
     * error code 217353 unless this class also matches.
     */
    public Object unwrap(Class iface) throws SQLException {
        try {
            return iface.cast(this);
        } catch (ClassCastException e) {
            throw ErrorFactory.create("Unable to unwrap to " + iface.toString(), 217353);
        }
    }

    /**
     * Returns false for null; otherwise true only when this wrapper is an instance of iface, and
     * the delegate is never consulted.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }
}
