/*
 * Wraps a driver's ParameterMetaData so that each SQLException it raises is first reported to the
 * owning DelegatingConnection and then rethrown unchanged to the caller. Instances come only from
 * the static wrap factory, which pairs the driver object with the connection that receives the
 * reports. All nine metadata getters follow the same forward, catch, report, rethrow shape. unwrap
 * and isWrapperFor check the wrapper itself before asking the driver object.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData {

    /**
     * Driver object that answers every metadata query; it is set once, in the constructor.
     */
    private java.sql.ParameterMetaData delegate;
    private DelegatingConnection errorHandler;

	/**
	 * Create a wrapping <code>ParameterMetaData</code> for the given delegate.
	 */
	static java.sql.ParameterMetaData wrap(java.sql.ParameterMetaData m,
		DelegatingConnection conn) {
		// The constructor is private, so this factory is the only way to build one.
		// PreparedStatementWrapper calls it only after checking the driver result for null.
		return new ParameterMetaDataWrapper(m, conn);
	}

	private ParameterMetaDataWrapper(java.sql.ParameterMetaData m,
		DelegatingConnection conn) {
		delegate = m;
		errorHandler = conn;
	}

	protected void handleError(SQLException e) {
		// Only reports the error. Each caller then rethrows the same exception, so the report is a
		// side effect and does not replace the error.
		errorHandler.reportError(e);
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

	public int getParameterType(int parameterIndex) throws SQLException {
		try {
			return delegate.getParameterType(parameterIndex);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getParameterTypeName(int parameterIndex) throws SQLException {
		try {
			return delegate.getParameterTypeName(parameterIndex);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}
	public String getParameterClassName(int parameterIndex) throws SQLException {
		try {
			return delegate.getParameterClassName(parameterIndex);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}
	public int getParameterMode(int parameterIndex) throws SQLException {
		try {
			return delegate.getParameterMode(parameterIndex);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}
	
	

    // JDBC 4 members

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper is checked first, so unwrap(ParameterMetaData.class) returns this wrapper
        // rather than the driver object. Any other type goes to the driver's own unwrap.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }
}
