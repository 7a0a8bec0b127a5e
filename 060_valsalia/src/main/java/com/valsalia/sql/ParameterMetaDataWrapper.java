/*
 * Forwards every ParameterMetaData call to a delegate. When the delegate throws SQLException, the
 * exception goes to the ErrorHandler first and is then rethrown unchanged, so callers still see
 * the failure. Instances are made only through the package-private wrap method. unwrap and
 * isWrapperFor answer for the wrapper itself before asking the delegate.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData {

	private ParameterMetaData delegate;
	private ErrorHandler handler;

	/**
	 * Factory for the private constructor; meta and handler are stored as given.
	 */
	static ParameterMetaData wrap(ParameterMetaData meta, ErrorHandler handler) {
		return new ParameterMetaDataWrapper(meta, handler);
	}

	private ParameterMetaDataWrapper(ParameterMetaData delegate, ErrorHandler handler) {
		this.delegate = delegate;
		this.handler = handler;
	}

	/**
	 * The handler must be non-null, or a NullPointerException replaces the SQLException being
	 * reported.
	 */
	protected void handleError(SQLException sqlException) {
		handler.handleException(sqlException);
	}

	public int isNullable(int param) throws SQLException {
		try {
			return delegate.isNullable(param);
		} catch (SQLException x) {
			handleError(x);
			// Rethrowing the same object keeps its SQL state, error code and stack trace for the
			// caller.
			throw x;
		}
	}

	public boolean isSigned(int param) throws SQLException {
		try {
			return delegate.isSigned(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public int getPrecision(int param) throws SQLException {
		try {
			return delegate.getPrecision(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public int getScale(int param) throws SQLException {
		try {
			return delegate.getScale(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public int getParameterCount() throws SQLException {
		try {
			return delegate.getParameterCount();
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public int getParameterType(int param) throws SQLException {
		try {
			return delegate.getParameterType(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public String getParameterTypeName(int param) throws SQLException {
		try {
			return delegate.getParameterTypeName(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public String getParameterClassName(int param) throws SQLException {
		try {
			return delegate.getParameterClassName(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	public int getParameterMode(int param) throws SQLException {
		try {
			return delegate.getParameterMode(param);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	/**
	 * Asking for ParameterMetaData or this wrapper class returns the wrapper itself, because
	 * iface.isInstance(this) holds; only other types reach the delegate.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		try {
			return delegate.unwrap(iface);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}

	/**
	 * Answers true for any type the wrapper itself implements, without consulting the delegate.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		if (iface.isInstance(this))
			return true;
		try {
			return delegate.isWrapperFor(iface);
		} catch (SQLException x) {
			handleError(x);
			throw x;
		}
	}
}
