/*
 * Decorates a JDBC ParameterMetaData so that each SQLException from the delegate is first passed
 * to the connection wrapper's handleError and then rethrown unchanged, so callers still see the
 * original failure. Instances come only from the static wrap factory, because the constructor is
 * private. isWrapperFor and unwrap answer for this wrapper itself before deferring to the
 * delegate.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Implementation of {@link ParameterMetaData} that handles SQLExceptions.
 */
public class ParameterMetaDataWrapper implements ParameterMetaData {
	/**
	 * Wraps the given metadata so that its errors are reported.
	 */
	static ParameterMetaData wrap(ParameterMetaData delegate,
			ConnectionWrapper wrapper) {
		return new ParameterMetaDataWrapper(delegate, wrapper);
	}

	private ParameterMetaData delegate;

	/**
	 * Receives every SQLException before it is rethrown; it must be non-null, or the error path
	 * itself fails with a NullPointerException.
	 */
	private ConnectionWrapper errorHandler;

	private ParameterMetaDataWrapper(ParameterMetaData delegate,
			ConnectionWrapper wrapper) {
		this.delegate = delegate;
		this.errorHandler = wrapper;
	}

	protected void handleError(SQLException e) {
		errorHandler.handleError(e);
	}

	/**
	 * The int argument is forwarded as the parameter index, counted from 1 as in JDBC; it is not
	 * checked here.
	 */
	public int isNullable(int nullable) throws SQLException {
		try {
			return delegate.isNullable(nullable);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isSigned(int signed) throws SQLException {
		try {
			return delegate.isSigned(signed);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getPrecision(int precision) throws SQLException {
		try {
			return delegate.getPrecision(precision);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getScale(int scale) throws SQLException {
		try {
			return delegate.getScale(scale);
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

	public int getParameterType(int type) throws SQLException {
		try {
			return delegate.getParameterType(type);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getParameterTypeName(int typeName) throws SQLException {
		try {
			return delegate.getParameterTypeName(typeName);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getParameterClassName(int className) throws SQLException {
		try {
			return delegate.getParameterClassName(className);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getParameterMode(int mode) throws SQLException {
		try {
			return delegate.getParameterMode(mode);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	// ---- JDBC 4 members ----

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Checks this object first, so a request for ParameterMetaData or this class is answered
        // true without asking the delegate.
        if (iface.isInstance(this)) {
            return true;
        }
        return delegate.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns this wrapper when it matches; otherwise the delegate's unwrap result, whose
        // SQLException is not passed to handleError.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return delegate.unwrap(iface);
    }
}
