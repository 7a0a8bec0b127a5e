/*
 * Wraps a JDBC ResultSetMetaData so that an SQLException from any metadata getter is first passed
 * to the owning ConnectionWrapper's handleError and then rethrown unchanged. Column-indexed
 * methods forward the 1-based column number exactly as given and return the delegate's answer.
 * unwrap and isWrapperFor check the wrapper itself first, then defer to the delegate without
 * reporting errors.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData接口代理实现. 捕捉异常并通知所属连接.
 * 
 */

public class ResultSetMetaDataWrapper implements ResultSetMetaData {
	/**
	 * The delegate and the owner are both set once by the constructor.
	 */
	private ResultSetMetaData delegate;
	private ConnectionWrapper owner;

	public ResultSetMetaDataWrapper(ResultSetMetaData delegate,
			ConnectionWrapper owner) {
		this.delegate = delegate;
		this.owner = owner;
	}

	protected void reportError(SQLException ex) {
		// This is the single hook for all forwarded getters: the owner decides what an error means
		// for the connection, while the caller still receives the original exception.
		owner.handleError(ex);
	}

	/* java.sql.ResultSetMetaData 接口 */
	public boolean isReadOnly(int column) throws SQLException {
		try {
			return delegate.isReadOnly(column);
		} catch (SQLException ex) {
			reportError(ex);
			// Rethrowing the same instance keeps the driver's SQLState and error code for the
			// caller. The same report-then-rethrow step repeats in each getter below, so a new
			// getter should follow it.
			throw ex;
		}
	}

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

	/**
	 * getColumnName()相当与数据库表中的column name getColumnLabel()相当与数据库表中的alias name
	 * 
	 * 对于不以alias name的情况，两者是一样的
	 * 
	 */
	public String getColumnLabel(int column) throws SQLException {
		try {
			// The label is forwarded as the driver reports it; whether it differs from
			// getColumnName depends on aliases in the query.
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
	/* java.sql.ResultSetMetaData 接口 */

	// ---- JDBC 4 members ----

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// This returns true when the wrapper itself implements iface, so a request for
		// ResultSetMetaData is satisfied by the wrapper and error reporting stays in place.
		if (iface.isInstance(this)) {
			return true;
		}
		return delegate.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		// Asking the delegate can hand out the driver's own metadata object, and calls on that
		// object bypass reportError.
		return delegate.unwrap(iface);
	}
}
