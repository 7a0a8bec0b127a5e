/*
 * Forwards every ParameterMetaData call to one delegate fixed at construction. The constructor is
 * private, so instances come only from the package-private wrap factory, which
 * getParameterMetaData in PreparedStatementWrapper calls. Unchecked exceptions from the delegate
 * pass through without reaching the handler.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Delegates to a ParameterMetaData and reports every SQLException to the
 * error handler before rethrowing it.
 */
public class ParameterMetaDataWrapper implements ParameterMetaData {
    private ParameterMetaData delegate;
    private SqlErrorHandler errorHandler;

    /**
     * Nothing is checked for null; a null delegate surfaces as a NullPointerException on the first
     * forwarded call, and that is not reported.
     */
    static ParameterMetaData wrap(ParameterMetaData delegate,
	    SqlErrorHandler errorHandler) {
	return new ParameterMetaDataWrapper(delegate, errorHandler);
    }

    private ParameterMetaDataWrapper(ParameterMetaData delegate,
	    SqlErrorHandler errorHandler) {
	super();
	this.delegate = delegate;
	this.errorHandler = errorHandler;
    }

    /**
     * Runs before each rethrow; if the handler throws an unchecked exception, that exception
     * replaces the original SQLException.
     */
    protected void handleError(SQLException e) {
	errorHandler.handle(e);
    }

    public int isNullable(int param) throws SQLException {
	try {
	    return delegate.isNullable(param);
	} catch (SQLException e) {
	    // The same exception object is rethrown after reporting, so callers see the delegate's SQL
	    // state and error code unchanged.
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
     * The wrapper itself, or what its delegate unwraps to.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	// Checked first without touching the delegate, so unwrap(ParameterMetaData.class) returns this
	// wrapper, and only the delegate's failures reach the handler.
	if (iface.isInstance(this)) {
	    return iface.cast(this);
	}
	try {
	    return delegate.unwrap(iface);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	// True at once for any type the wrapper is; otherwise the delegate answers.
	if (iface.isInstance(this)) {
	    return true;
	}
	try {
	    return delegate.isWrapperFor(iface);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

}
