package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Delegates to a ResultSet and reports every SQLException to the error handler before rethrowing
 * it, as PreparedStatementWrapper does for its statement; getStatement gives the wrapping
 * statement. Written from PreparedStatementWrapper, which creates it.
 */
public class ResultSetWrapper implements ResultSet {
    ResultSet delegate;

    SqlErrorHandler errorHandler;

    Statement statement;

    public ResultSetWrapper(ResultSet delegate, SqlErrorHandler errorHandler, Statement statement) {
	this.delegate = delegate;
	this.errorHandler = errorHandler;
	this.statement = statement;
    }

    protected void handleError(SQLException e) {
	errorHandler.handle(e);
    }

    public Statement getStatement() throws SQLException {
	return statement;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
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

    public void updateBytes(int column, byte[] x) throws SQLException {
	try {
	    delegate.updateBytes(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBytes(String column, byte[] x) throws SQLException {
	try {
	    delegate.updateBytes(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean getBoolean(String column) throws SQLException {
	try {
	    return delegate.getBoolean(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean getBoolean(int column) throws SQLException {
	try {
	    return delegate.getBoolean(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public byte getByte(String column) throws SQLException {
	try {
	    return delegate.getByte(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public byte getByte(int column) throws SQLException {
	try {
	    return delegate.getByte(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public short getShort(String column) throws SQLException {
	try {
	    return delegate.getShort(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public short getShort(int column) throws SQLException {
	try {
	    return delegate.getShort(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getInt(int column) throws SQLException {
	try {
	    return delegate.getInt(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getInt(String column) throws SQLException {
	try {
	    return delegate.getInt(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public long getLong(String column) throws SQLException {
	try {
	    return delegate.getLong(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public long getLong(int column) throws SQLException {
	try {
	    return delegate.getLong(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public float getFloat(String column) throws SQLException {
	try {
	    return delegate.getFloat(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public float getFloat(int column) throws SQLException {
	try {
	    return delegate.getFloat(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public double getDouble(int column) throws SQLException {
	try {
	    return delegate.getDouble(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public double getDouble(String column) throws SQLException {
	try {
	    return delegate.getDouble(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public byte[] getBytes(String column) throws SQLException {
	try {
	    return delegate.getBytes(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public byte[] getBytes(int column) throws SQLException {
	try {
	    return delegate.getBytes(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean next() throws SQLException {
	try {
	    return delegate.next();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean last() throws SQLException {
	try {
	    return delegate.last();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean first() throws SQLException {
	try {
	    return delegate.first();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void close() throws SQLException {
	try {
	    delegate.close();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getType() throws SQLException {
	try {
	    return delegate.getType();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public Object getObject(int column) throws SQLException {
	try {
	    return delegate.getObject(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public Object getObject(String column, java.util.Map<String, Class<?>> x) throws SQLException {
	try {
	    return delegate.getObject(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public Object getObject(String column) throws SQLException {
	try {
	    return delegate.getObject(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public <T> T getObject(String column, Class<T> x) throws SQLException {
	try {
	    return delegate.getObject(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public Object getObject(int column, java.util.Map<String, Class<?>> x) throws SQLException {
	try {
	    return delegate.getObject(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public <T> T getObject(int column, Class<T> x) throws SQLException {
	try {
	    return delegate.getObject(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Ref getRef(String column) throws SQLException {
	try {
	    return delegate.getRef(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Ref getRef(int column) throws SQLException {
	try {
	    return delegate.getRef(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean previous() throws SQLException {
	try {
	    return delegate.previous();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Array getArray(int column) throws SQLException {
	try {
	    return delegate.getArray(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Array getArray(String column) throws SQLException {
	try {
	    return delegate.getArray(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean absolute(int column) throws SQLException {
	try {
	    return delegate.absolute(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Timestamp getTimestamp(int column) throws SQLException {
	try {
	    return delegate.getTimestamp(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Timestamp getTimestamp(String column, java.util.Calendar x) throws SQLException {
	try {
	    return delegate.getTimestamp(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Timestamp getTimestamp(String column) throws SQLException {
	try {
	    return delegate.getTimestamp(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Timestamp getTimestamp(int column, java.util.Calendar x) throws SQLException {
	try {
	    return delegate.getTimestamp(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public String getString(String column) throws SQLException {
	try {
	    return delegate.getString(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public String getString(int column) throws SQLException {
	try {
	    return delegate.getString(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.math.BigDecimal getBigDecimal(int column, int x) throws SQLException {
	try {
	    return delegate.getBigDecimal(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.math.BigDecimal getBigDecimal(int column) throws SQLException {
	try {
	    return delegate.getBigDecimal(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.math.BigDecimal getBigDecimal(String column) throws SQLException {
	try {
	    return delegate.getBigDecimal(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.math.BigDecimal getBigDecimal(String column, int x) throws SQLException {
	try {
	    return delegate.getBigDecimal(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Time getTime(String column, java.util.Calendar x) throws SQLException {
	try {
	    return delegate.getTime(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Time getTime(int column, java.util.Calendar x) throws SQLException {
	try {
	    return delegate.getTime(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Time getTime(String column) throws SQLException {
	try {
	    return delegate.getTime(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Time getTime(int column) throws SQLException {
	try {
	    return delegate.getTime(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateTime(int column, java.sql.Time x) throws SQLException {
	try {
	    delegate.updateTime(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateTime(String column, java.sql.Time x) throws SQLException {
	try {
	    delegate.updateTime(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Date getDate(int column) throws SQLException {
	try {
	    return delegate.getDate(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Date getDate(String column) throws SQLException {
	try {
	    return delegate.getDate(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Date getDate(String column, java.util.Calendar x) throws SQLException {
	try {
	    return delegate.getDate(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Date getDate(int column, java.util.Calendar x) throws SQLException {
	try {
	    return delegate.getDate(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.net.URL getURL(int column) throws SQLException {
	try {
	    return delegate.getURL(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.net.URL getURL(String column) throws SQLException {
	try {
	    return delegate.getURL(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean relative(int column) throws SQLException {
	try {
	    return delegate.relative(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean wasNull() throws SQLException {
	try {
	    return delegate.wasNull();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.InputStream getAsciiStream(String column) throws SQLException {
	try {
	    return delegate.getAsciiStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.InputStream getAsciiStream(int column) throws SQLException {
	try {
	    return delegate.getAsciiStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.InputStream getUnicodeStream(int column) throws SQLException {
	try {
	    return delegate.getUnicodeStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.InputStream getUnicodeStream(String column) throws SQLException {
	try {
	    return delegate.getUnicodeStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.InputStream getBinaryStream(String column) throws SQLException {
	try {
	    return delegate.getBinaryStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.InputStream getBinaryStream(int column) throws SQLException {
	try {
	    return delegate.getBinaryStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
	try {
	    return delegate.getWarnings();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void clearWarnings() throws SQLException {
	try {
	    delegate.clearWarnings();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public String getCursorName() throws SQLException {
	try {
	    return delegate.getCursorName();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
	try {
	    return delegate.getMetaData();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int findColumn(String column) throws SQLException {
	try {
	    return delegate.findColumn(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.Reader getCharacterStream(int column) throws SQLException {
	try {
	    return delegate.getCharacterStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.Reader getCharacterStream(String column) throws SQLException {
	try {
	    return delegate.getCharacterStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isBeforeFirst() throws SQLException {
	try {
	    return delegate.isBeforeFirst();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isAfterLast() throws SQLException {
	try {
	    return delegate.isAfterLast();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isFirst() throws SQLException {
	try {
	    return delegate.isFirst();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isLast() throws SQLException {
	try {
	    return delegate.isLast();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void beforeFirst() throws SQLException {
	try {
	    delegate.beforeFirst();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void afterLast() throws SQLException {
	try {
	    delegate.afterLast();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getRow() throws SQLException {
	try {
	    return delegate.getRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setFetchDirection(int column) throws SQLException {
	try {
	    delegate.setFetchDirection(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getFetchDirection() throws SQLException {
	try {
	    return delegate.getFetchDirection();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setFetchSize(int column) throws SQLException {
	try {
	    delegate.setFetchSize(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getFetchSize() throws SQLException {
	try {
	    return delegate.getFetchSize();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getConcurrency() throws SQLException {
	try {
	    return delegate.getConcurrency();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean rowUpdated() throws SQLException {
	try {
	    return delegate.rowUpdated();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean rowInserted() throws SQLException {
	try {
	    return delegate.rowInserted();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean rowDeleted() throws SQLException {
	try {
	    return delegate.rowDeleted();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNull(int column) throws SQLException {
	try {
	    delegate.updateNull(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNull(String column) throws SQLException {
	try {
	    delegate.updateNull(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBoolean(int column, boolean x) throws SQLException {
	try {
	    delegate.updateBoolean(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBoolean(String column, boolean x) throws SQLException {
	try {
	    delegate.updateBoolean(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateByte(int column, byte x) throws SQLException {
	try {
	    delegate.updateByte(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateByte(String column, byte x) throws SQLException {
	try {
	    delegate.updateByte(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateShort(int column, short x) throws SQLException {
	try {
	    delegate.updateShort(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateShort(String column, short x) throws SQLException {
	try {
	    delegate.updateShort(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateInt(int column, int x) throws SQLException {
	try {
	    delegate.updateInt(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateInt(String column, int x) throws SQLException {
	try {
	    delegate.updateInt(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateLong(String column, long x) throws SQLException {
	try {
	    delegate.updateLong(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateLong(int column, long x) throws SQLException {
	try {
	    delegate.updateLong(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateFloat(int column, float x) throws SQLException {
	try {
	    delegate.updateFloat(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateFloat(String column, float x) throws SQLException {
	try {
	    delegate.updateFloat(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateDouble(int column, double x) throws SQLException {
	try {
	    delegate.updateDouble(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateDouble(String column, double x) throws SQLException {
	try {
	    delegate.updateDouble(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBigDecimal(String column, java.math.BigDecimal x) throws SQLException {
	try {
	    delegate.updateBigDecimal(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBigDecimal(int column, java.math.BigDecimal x) throws SQLException {
	try {
	    delegate.updateBigDecimal(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateString(String column, String x) throws SQLException {
	try {
	    delegate.updateString(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateString(int column, String x) throws SQLException {
	try {
	    delegate.updateString(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateDate(String column, java.sql.Date x) throws SQLException {
	try {
	    delegate.updateDate(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateDate(int column, java.sql.Date x) throws SQLException {
	try {
	    delegate.updateDate(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateTimestamp(String column, java.sql.Timestamp x) throws SQLException {
	try {
	    delegate.updateTimestamp(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateTimestamp(int column, java.sql.Timestamp x) throws SQLException {
	try {
	    delegate.updateTimestamp(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateAsciiStream(String column, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.updateAsciiStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateAsciiStream(int column, java.io.InputStream x, int length) throws SQLException {
	try {
	    delegate.updateAsciiStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateAsciiStream(int column, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.updateAsciiStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateAsciiStream(int column, java.io.InputStream x) throws SQLException {
	try {
	    delegate.updateAsciiStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateAsciiStream(String column, java.io.InputStream x) throws SQLException {
	try {
	    delegate.updateAsciiStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateAsciiStream(String column, java.io.InputStream x, int length) throws SQLException {
	try {
	    delegate.updateAsciiStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBinaryStream(int column, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.updateBinaryStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBinaryStream(String column, java.io.InputStream x, int length) throws SQLException {
	try {
	    delegate.updateBinaryStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBinaryStream(int column, java.io.InputStream x, int length) throws SQLException {
	try {
	    delegate.updateBinaryStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBinaryStream(String column, java.io.InputStream x) throws SQLException {
	try {
	    delegate.updateBinaryStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBinaryStream(String column, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.updateBinaryStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBinaryStream(int column, java.io.InputStream x) throws SQLException {
	try {
	    delegate.updateBinaryStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateCharacterStream(int column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateCharacterStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateCharacterStream(String column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateCharacterStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateCharacterStream(String column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateCharacterStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateCharacterStream(int column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateCharacterStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateCharacterStream(String column, java.io.Reader x, int length) throws SQLException {
	try {
	    delegate.updateCharacterStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateCharacterStream(int column, java.io.Reader x, int length) throws SQLException {
	try {
	    delegate.updateCharacterStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateObject(String column, Object x, int length) throws SQLException {
	try {
	    delegate.updateObject(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateObject(int column, Object x) throws SQLException {
	try {
	    delegate.updateObject(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateObject(int column, Object x, int length) throws SQLException {
	try {
	    delegate.updateObject(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateObject(String column, Object x) throws SQLException {
	try {
	    delegate.updateObject(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void insertRow() throws SQLException {
	try {
	    delegate.insertRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateRow() throws SQLException {
	try {
	    delegate.updateRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void deleteRow() throws SQLException {
	try {
	    delegate.deleteRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void refreshRow() throws SQLException {
	try {
	    delegate.refreshRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void cancelRowUpdates() throws SQLException {
	try {
	    delegate.cancelRowUpdates();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void moveToInsertRow() throws SQLException {
	try {
	    delegate.moveToInsertRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void moveToCurrentRow() throws SQLException {
	try {
	    delegate.moveToCurrentRow();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Blob getBlob(String column) throws SQLException {
	try {
	    return delegate.getBlob(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Blob getBlob(int column) throws SQLException {
	try {
	    return delegate.getBlob(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Clob getClob(int column) throws SQLException {
	try {
	    return delegate.getClob(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.Clob getClob(String column) throws SQLException {
	try {
	    return delegate.getClob(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateRef(int column, java.sql.Ref x) throws SQLException {
	try {
	    delegate.updateRef(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateRef(String column, java.sql.Ref x) throws SQLException {
	try {
	    delegate.updateRef(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBlob(String column, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.updateBlob(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBlob(String column, java.io.InputStream x) throws SQLException {
	try {
	    delegate.updateBlob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBlob(int column, java.io.InputStream x) throws SQLException {
	try {
	    delegate.updateBlob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBlob(int column, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.updateBlob(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBlob(String column, java.sql.Blob x) throws SQLException {
	try {
	    delegate.updateBlob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateBlob(int column, java.sql.Blob x) throws SQLException {
	try {
	    delegate.updateBlob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateClob(String column, java.sql.Clob x) throws SQLException {
	try {
	    delegate.updateClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateClob(int column, java.sql.Clob x) throws SQLException {
	try {
	    delegate.updateClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateClob(int column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateClob(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateClob(int column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateClob(String column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateClob(String column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateClob(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateArray(int column, java.sql.Array x) throws SQLException {
	try {
	    delegate.updateArray(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateArray(String column, java.sql.Array x) throws SQLException {
	try {
	    delegate.updateArray(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.RowId getRowId(String column) throws SQLException {
	try {
	    return delegate.getRowId(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.RowId getRowId(int column) throws SQLException {
	try {
	    return delegate.getRowId(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateRowId(int column, java.sql.RowId x) throws SQLException {
	try {
	    delegate.updateRowId(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateRowId(String column, java.sql.RowId x) throws SQLException {
	try {
	    delegate.updateRowId(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getHoldability() throws SQLException {
	try {
	    return delegate.getHoldability();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isClosed() throws SQLException {
	try {
	    return delegate.isClosed();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNString(String column, String x) throws SQLException {
	try {
	    delegate.updateNString(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNString(int column, String x) throws SQLException {
	try {
	    delegate.updateNString(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNClob(String column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateNClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNClob(int column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateNClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNClob(int column, java.sql.NClob x) throws SQLException {
	try {
	    delegate.updateNClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNClob(String column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateNClob(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNClob(String column, java.sql.NClob x) throws SQLException {
	try {
	    delegate.updateNClob(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNClob(int column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateNClob(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.NClob getNClob(int column) throws SQLException {
	try {
	    return delegate.getNClob(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.NClob getNClob(String column) throws SQLException {
	try {
	    return delegate.getNClob(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.SQLXML getSQLXML(String column) throws SQLException {
	try {
	    return delegate.getSQLXML(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.sql.SQLXML getSQLXML(int column) throws SQLException {
	try {
	    return delegate.getSQLXML(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateSQLXML(String column, java.sql.SQLXML x) throws SQLException {
	try {
	    delegate.updateSQLXML(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateSQLXML(int column, java.sql.SQLXML x) throws SQLException {
	try {
	    delegate.updateSQLXML(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public String getNString(String column) throws SQLException {
	try {
	    return delegate.getNString(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public String getNString(int column) throws SQLException {
	try {
	    return delegate.getNString(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.Reader getNCharacterStream(int column) throws SQLException {
	try {
	    return delegate.getNCharacterStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public java.io.Reader getNCharacterStream(String column) throws SQLException {
	try {
	    return delegate.getNCharacterStream(column);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNCharacterStream(int column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateNCharacterStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNCharacterStream(String column, java.io.Reader x) throws SQLException {
	try {
	    delegate.updateNCharacterStream(column, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNCharacterStream(String column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateNCharacterStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void updateNCharacterStream(int column, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.updateNCharacterStream(column, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }
}
