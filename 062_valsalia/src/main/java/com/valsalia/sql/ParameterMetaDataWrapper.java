/*
 * Decorates a JDBC ParameterMetaData so that every SQLException raised by the wrapped object is
 * first reported to an ErrorHandler and then rethrown unchanged, leaving the caller's error
 * handling intact. Instances come only from the static wrap method, since the constructor is
 * private. Each interface method forwards to the delegate with the same report-then-rethrow
 * pattern.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData {
    private ParameterMetaData delegate;
    private ErrorHandler handler;

    /**
     * Always returns a new wrapper, so wrapping an already wrapped object nests a second layer and
     * each error is reported once per layer.
     */
    static ParameterMetaData wrap(ParameterMetaData parameterMetaData, ErrorHandler errorHandler) {
        return new ParameterMetaDataWrapper(parameterMetaData, errorHandler);
    }

    private ParameterMetaDataWrapper(ParameterMetaData delegate, ErrorHandler handler) {
        this.delegate = delegate;
        this.handler = handler;
    }

    /**
     * Every delegate failure passes through here. A null handler would throw a
     * NullPointerException that replaces the SQLException.
     */
    protected void reportError(SQLException e) {
        handler.handleError(e);
    }

    public int isNullable(int param) throws SQLException {
        try {
            return delegate.isNullable(param);
        } catch (SQLException e) {
            reportError(e);
            // Rethrowing the same exception after reporting keeps the original SQLState and
            // message for the caller.
            throw e;
        }
    }

    public boolean isSigned(int param) throws SQLException {
        try {
            return delegate.isSigned(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getPrecision(int param) throws SQLException {
        try {
            return delegate.getPrecision(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getScale(int param) throws SQLException {
        try {
            return delegate.getScale(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getParameterCount() throws SQLException {
        try {
            return delegate.getParameterCount();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getParameterType(int param) throws SQLException {
        try {
            return delegate.getParameterType(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getParameterTypeName(int param) throws SQLException {
        try {
            return delegate.getParameterTypeName(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getParameterClassName(int param) throws SQLException {
        try {
            return delegate.getParameterClassName(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getParameterMode(int param) throws SQLException {
        try {
            return delegate.getParameterMode(param);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // This check runs first, so asking for ParameterMetaData or ParameterMetaDataWrapper
        // returns this wrapper rather than the inner object, and only other interfaces reach the
        // delegate.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        try {
            return delegate.unwrap(iface);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Answers true without touching the delegate for any type this wrapper already is,
        // matching the shortcut in unwrap.
        if (iface.isInstance(this)) {
            return true;
        }
        try {
            return delegate.isWrapperFor(iface);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }
}
