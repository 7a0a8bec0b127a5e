package com.dorlafen.msg.jdbc;

import com.dorlafen.global.ErrorFactory;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;

/**
 * The members JDBC 4 added to ResultSet, done with the JDBC 3 ones a result set holds: national
 * character getters and updaters read and write plain text, streams of a long length go through
 * their int forms, streams of no length are read to their end. Row ids, SQLXML and NClob objects
 * are not kept by this driver.
 */
public abstract class ResultSetSupport implements ResultSet {

	protected SQLException notSupported(String what) {
		return new SQLFeatureNotSupportedException(what + " is not supported.", "0A000");
	}

	private static int toInt(long length) throws SQLException {
		if (length > Integer.MAX_VALUE) {
			throw ErrorFactory.create("Stream length " + length + " is too large.", 139299);
		}
		return (int) length;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 139264);
	}

	/**
	 * The holdability of the statement that made this result set; close at commit without one.
	 */
	public int getHoldability() throws SQLException {
		Statement statement = getStatement();
		return statement == null ? ResultSet.CLOSE_CURSORS_AT_COMMIT : statement.getResultSetHoldability();
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex, x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toInt(length));
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateAsciiStream(columnIndex, x, toInt(length));
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, toInt(length));
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toInt(length));
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, toInt(length));
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toInt(length));
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toInt(length));
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		updateClob(columnIndex, (Clob) x);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw notSupported("NClob");
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw notSupported("RowId");
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw notSupported("RowId");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw notSupported("SQLXML");
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw notSupported("SQLXML");
	}

	/**
	 * The value as the given class: the value itself when it is one, else through the getter of
	 * that type.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value = getObject(columnIndex);
		if (value == null || type.isInstance(value)) {
			return type.cast(value);
		}
		Object converted;
		if (type == String.class) {
			converted = getString(columnIndex);
		} else if (type == Integer.class) {
			converted = Integer.valueOf(getInt(columnIndex));
		} else if (type == Long.class) {
			converted = Long.valueOf(getLong(columnIndex));
		} else if (type == Short.class) {
			converted = Short.valueOf(getShort(columnIndex));
		} else if (type == Byte.class) {
			converted = Byte.valueOf(getByte(columnIndex));
		} else if (type == Double.class) {
			converted = Double.valueOf(getDouble(columnIndex));
		} else if (type == Float.class) {
			converted = Float.valueOf(getFloat(columnIndex));
		} else if (type == Boolean.class) {
			converted = Boolean.valueOf(getBoolean(columnIndex));
		} else if (type == BigDecimal.class) {
			converted = getBigDecimal(columnIndex);
		} else if (type == java.sql.Date.class) {
			converted = getDate(columnIndex);
		} else if (type == java.sql.Time.class) {
			converted = getTime(columnIndex);
		} else if (type == java.sql.Timestamp.class) {
			converted = getTimestamp(columnIndex);
		} else if (type == byte[].class) {
			converted = getBytes(columnIndex);
		} else if (type == Blob.class) {
			converted = getBlob(columnIndex);
		} else if (type == Clob.class) {
			converted = getClob(columnIndex);
		} else {
			throw ErrorFactory.create("Can't convert " + value.getClass().getName() + " value " + value + " into "
					+ type.getName() + ".", 139264);
		}
		return type.cast(converted);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		updateNString(findColumn(columnLabel), x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		updateBlob(findColumn(columnLabel), x, length);
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		updateClob(findColumn(columnLabel), x, length);
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		updateNClob(findColumn(columnLabel), x, length);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnLabel), x);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}
}
