/*
 * Each method forwards its call and arguments to the delegate; on SQLException it first hands the
 * exception to the connection's handleError and then rethrows the same object. Instances come only
 * from wrap, since the constructor is private.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Delegates to a ParameterMetaData and reports its errors to the owning connection.
 */
public class ParameterMetaDataWrapper implements ParameterMetaData {
	
	/**
	 * The connection given here becomes the error handler for every call on the result.
	 */
	static ParameterMetaData wrap(ParameterMetaData o, LogicalConnection conn) {
		return new ParameterMetaDataWrapper(o, conn);
	}
	
	private ParameterMetaData delegate;
	private LogicalConnection errorHandler;
	
	private ParameterMetaDataWrapper(ParameterMetaData o, LogicalConnection conn) {
		delegate = o;
		errorHandler = conn;
	}
	
	protected void reportError(SQLException e) {
		errorHandler.handleError(e);
	}
	
	/**
	 * Like every metadata method here, passes param unchanged and reports a failure before
	 * rethrowing it.
	 */
	public int isNullable(int param) throws SQLException {
		try {
			return delegate.isNullable(param);
		} catch (SQLException e) {
			reportError(e);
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


	/**
	 * Returns this wrapper itself when it implements iface, so a request for ParameterMetaData
	 * yields the wrapper; only other interfaces reach the delegate, whose failures are reported.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		try {
			return delegate.unwrap(iface);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	/**
	 * Mirrors unwrap: true at once for interfaces the wrapper implements, otherwise the delegate
	 * decides.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		if (iface.isInstance(this))
			return true;
		try {
			return delegate.isWrapperFor(iface);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
}
