/*
 * Forwards each ResultSetMetaData column call to wrapped metadata; when the call throws
 * SQLException, the error is passed to the owning connection wrapper's reportError and then
 * rethrown unchanged. unwrap and isWrapperFor check this wrapper first, then the delegate, and
 * finally ask the delegate itself.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MetaDataWrapper implements ResultSetMetaData {

	/**
	 * The driver's metadata; each column call reaches it with the same column argument.
	 */
	private ResultSetMetaData delegate;

	private ConnectionWrapper owner;

	/**
	 * owner must not be null, since handleError calls it on every failure; delegate is used by
	 * every method, unwrap included.
	 */
	public MetaDataWrapper(ResultSetMetaData delegate, ConnectionWrapper owner) {

		this.delegate = delegate;
		this.owner = owner;
	}

	protected void handleError(SQLException e) {
		// With a GlobalConnection as owner, the error travels on to its pooled connection's
		// handleError.
		owner.reportError(e);
	}

	public boolean isReadOnly(int column) throws SQLException {
		try {
			return delegate.isReadOnly(column);
		}
		catch (SQLException e) {
			handleError(e);
			// Rethrowing the original exception lets callers see the driver's SQL state and error
			// code after the owner has been told.
			throw e;
		}
	}

	/**
	 * Other methods take a column number from 1 up to this count, as JDBC numbers columns.
	 */
	public int getColumnCount() throws SQLException {
		try {
			return delegate.getColumnCount();
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		try {
			return delegate.isAutoIncrement(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		try {
			return delegate.isCaseSensitive(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isSearchable(int column) throws SQLException {
		try {
			return delegate.isSearchable(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isCurrency(int column) throws SQLException {
		try {
			return delegate.isCurrency(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * Yields the delegate's nullability code, one of ResultSetMetaData's columnNoNulls,
	 * columnNullable or columnNullableUnknown.
	 */
	public int isNullable(int column) throws SQLException {
		try {
			return delegate.isNullable(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isSigned(int column) throws SQLException {
		try {
			return delegate.isSigned(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		try {
			return delegate.getColumnDisplaySize(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * ResultValue.buildColumns names its Column objects from this label rather than from
	 * getColumnName.
	 */
	public String getColumnLabel(int column) throws SQLException {
		try {
			return delegate.getColumnLabel(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getColumnName(int column) throws SQLException {
		try {
			return delegate.getColumnName(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getSchemaName(int column) throws SQLException {
		try {
			return delegate.getSchemaName(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getPrecision(int column) throws SQLException {
		try {
			return delegate.getPrecision(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getScale(int column) throws SQLException {
		try {
			return delegate.getScale(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getTableName(int column) throws SQLException {
		try {
			return delegate.getTableName(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getCatalogName(int column) throws SQLException {
		try {
			return delegate.getCatalogName(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * A java.sql.Types code; buildColumns may change it, turning a very large VARCHAR whose type
	 * name is TEXT into LONGVARCHAR.
	 */
	public int getColumnType(int column) throws SQLException {
		try {
			return delegate.getColumnType(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getColumnTypeName(int column) throws SQLException {
		try {
			return delegate.getColumnTypeName(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isWritable(int column) throws SQLException {
		try {
			return delegate.isWritable(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		try {
			return delegate.isDefinitelyWritable(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getColumnClassName(int column) throws SQLException {
		try {
			return delegate.getColumnClassName(column);
		}
		catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/** The wrapped metadata, or this wrapper, when it is of the requested type. */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// This wrapper is checked first, so unwrap(ResultSetMetaData.class) returns the wrapper,
		// not the driver's object.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		if (iface.isInstance(delegate)) {
			return iface.cast(delegate);
		}
		// Other interfaces are left to the delegate, which under JDBC throws SQLException when
		// nothing matches.
		return delegate.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Checks in the same order as unwrap; exceptions here are not passed to the owner.
		return iface.isInstance(this) || iface.isInstance(delegate) || delegate.isWrapperFor(iface);
	}
}
