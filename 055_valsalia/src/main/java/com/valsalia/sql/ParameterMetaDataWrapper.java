/*
 * Wraps a JDBC ParameterMetaData so that any SQLException from a forwarded call is first reported
 * to the owning DelegatingConnection and then rethrown unchanged. Each metadata method forwards to
 * the wrapped object inside the same try/catch, so results pass through as they are. The
 * constructor is private, so instances come only from the static wrap factory, which
 * PreparedStatementWrapper calls from getParameterMetaData.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData {
    private ParameterMetaData delegate;
    private DelegatingConnection errorHandler;

    /**
     * Always builds a new wrapper and does not test md for null; PreparedStatementWrapper checks
     * for null before calling.
     */
    static ParameterMetaData wrap(ParameterMetaData md, DelegatingConnection con) {
        return new ParameterMetaDataWrapper(md, con);
    }

    private ParameterMetaDataWrapper(ParameterMetaData md, DelegatingConnection con) {
        this.delegate = md;
        this.errorHandler = con;
    }

    /**
     * Only reports the error; each caller rethrows afterwards, so the connection learns of the
     * failure and the caller still receives it.
     */
    protected void handleError(SQLException e) {
        errorHandler.onError(e);
    }

    /**
     * The driver's parameterNoNulls, parameterNullable or parameterNullableUnknown code is
     * returned untouched.
     */
    public int isNullable(int param) throws SQLException {
        try {
            return delegate.isNullable(param);
        } catch (SQLException e) {
            handleError(e);
            // The same exception object is rethrown, so the caller keeps the driver's message and
            // SQLState.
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
     * Answers true for interfaces this wrapper itself implements and otherwise asks the delegate;
     * there is no try/catch, so failures here skip onError.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    /**
     * For example, unwrap(ParameterMetaData.class) returns this wrapper, not the driver's object,
     * because the wrapper is checked first.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : delegate.unwrap(iface);
    }
}
