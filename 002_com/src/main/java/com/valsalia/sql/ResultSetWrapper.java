package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Forwards every ResultSet call to a result set of a pooled connection's physical connection. A
 * SQLException goes to the connection's handleError first and is then rethrown as it is; the
 * statement and the metadata are the wrapping ones.
 */
public class ResultSetWrapper implements ResultSet {
  private ResultSet resultSet;
  private DelegatingConnection connection;
  private Statement statement;

  public ResultSetWrapper(ResultSet resultSet, DelegatingConnection connection, Statement statement) {
    this.resultSet = resultSet;
    this.connection = connection;
    this.statement = statement;
  }

  protected void handleError(SQLException e) {
    connection.handleError(e);
  }

  public Statement getStatement() throws SQLException {
    return statement;
  }

  public java.sql.ResultSetMetaData getMetaData() throws SQLException {
    try {
      java.sql.ResultSetMetaData md = resultSet.getMetaData();
      return md == null ? null : new ResultSetMetaDataWrapper(md, connection);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBytes(int arg0, byte[] arg1) throws SQLException {
    try {
      resultSet.updateBytes(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBytes(String arg0, byte[] arg1) throws SQLException {
    try {
      resultSet.updateBytes(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean getBoolean(String arg0) throws SQLException {
    try {
      return resultSet.getBoolean(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean getBoolean(int arg0) throws SQLException {
    try {
      return resultSet.getBoolean(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public byte getByte(String arg0) throws SQLException {
    try {
      return resultSet.getByte(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public byte getByte(int arg0) throws SQLException {
    try {
      return resultSet.getByte(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public short getShort(String arg0) throws SQLException {
    try {
      return resultSet.getShort(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public short getShort(int arg0) throws SQLException {
    try {
      return resultSet.getShort(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getInt(int arg0) throws SQLException {
    try {
      return resultSet.getInt(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getInt(String arg0) throws SQLException {
    try {
      return resultSet.getInt(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public long getLong(String arg0) throws SQLException {
    try {
      return resultSet.getLong(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public long getLong(int arg0) throws SQLException {
    try {
      return resultSet.getLong(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public float getFloat(String arg0) throws SQLException {
    try {
      return resultSet.getFloat(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public float getFloat(int arg0) throws SQLException {
    try {
      return resultSet.getFloat(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public double getDouble(int arg0) throws SQLException {
    try {
      return resultSet.getDouble(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public double getDouble(String arg0) throws SQLException {
    try {
      return resultSet.getDouble(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public byte[] getBytes(String arg0) throws SQLException {
    try {
      return resultSet.getBytes(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public byte[] getBytes(int arg0) throws SQLException {
    try {
      return resultSet.getBytes(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean next() throws SQLException {
    try {
      return resultSet.next();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean last() throws SQLException {
    try {
      return resultSet.last();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean first() throws SQLException {
    try {
      return resultSet.first();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void close() throws SQLException {
    try {
      resultSet.close();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getType() throws SQLException {
    try {
      return resultSet.getType();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
    try {
      return resultSet.getObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public Object getObject(String arg0) throws SQLException {
    try {
      return resultSet.getObject(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public Object getObject(int arg0) throws SQLException {
    try {
      return resultSet.getObject(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public Object getObject(int arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
    try {
      return resultSet.getObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public Object getObject(String arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
    try {
      return resultSet.getObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
    try {
      return resultSet.getObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Ref getRef(int arg0) throws SQLException {
    try {
      return resultSet.getRef(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Ref getRef(String arg0) throws SQLException {
    try {
      return resultSet.getRef(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean previous() throws SQLException {
    try {
      return resultSet.previous();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Array getArray(String arg0) throws SQLException {
    try {
      return resultSet.getArray(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Array getArray(int arg0) throws SQLException {
    try {
      return resultSet.getArray(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean absolute(int arg0) throws SQLException {
    try {
      return resultSet.absolute(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
    try {
      return resultSet.getTimestamp(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Timestamp getTimestamp(int arg0) throws SQLException {
    try {
      return resultSet.getTimestamp(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
    try {
      return resultSet.getTimestamp(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Timestamp getTimestamp(String arg0) throws SQLException {
    try {
      return resultSet.getTimestamp(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public String getString(String arg0) throws SQLException {
    try {
      return resultSet.getString(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public String getString(int arg0) throws SQLException {
    try {
      return resultSet.getString(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
    try {
      return resultSet.getBigDecimal(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.math.BigDecimal getBigDecimal(String arg0) throws SQLException {
    try {
      return resultSet.getBigDecimal(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
    try {
      return resultSet.getBigDecimal(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.math.BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
    try {
      return resultSet.getBigDecimal(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
    try {
      return resultSet.getTime(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Time getTime(String arg0) throws SQLException {
    try {
      return resultSet.getTime(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Time getTime(int arg0) throws SQLException {
    try {
      return resultSet.getTime(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
    try {
      return resultSet.getTime(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateTime(String arg0, java.sql.Time arg1) throws SQLException {
    try {
      resultSet.updateTime(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateTime(int arg0, java.sql.Time arg1) throws SQLException {
    try {
      resultSet.updateTime(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Date getDate(int arg0) throws SQLException {
    try {
      return resultSet.getDate(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
    try {
      return resultSet.getDate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
    try {
      return resultSet.getDate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Date getDate(String arg0) throws SQLException {
    try {
      return resultSet.getDate(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.net.URL getURL(String arg0) throws SQLException {
    try {
      return resultSet.getURL(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.net.URL getURL(int arg0) throws SQLException {
    try {
      return resultSet.getURL(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean relative(int arg0) throws SQLException {
    try {
      return resultSet.relative(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.SQLWarning getWarnings() throws SQLException {
    try {
      return resultSet.getWarnings();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void clearWarnings() throws SQLException {
    try {
      resultSet.clearWarnings();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setFetchDirection(int arg0) throws SQLException {
    try {
      resultSet.setFetchDirection(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getFetchDirection() throws SQLException {
    try {
      return resultSet.getFetchDirection();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setFetchSize(int arg0) throws SQLException {
    try {
      resultSet.setFetchSize(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getFetchSize() throws SQLException {
    try {
      return resultSet.getFetchSize();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isClosed() throws SQLException {
    try {
      return resultSet.isClosed();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean wasNull() throws SQLException {
    try {
      return resultSet.wasNull();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.InputStream getAsciiStream(String arg0) throws SQLException {
    try {
      return resultSet.getAsciiStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.InputStream getAsciiStream(int arg0) throws SQLException {
    try {
      return resultSet.getAsciiStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.InputStream getUnicodeStream(int arg0) throws SQLException {
    try {
      return resultSet.getUnicodeStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.InputStream getUnicodeStream(String arg0) throws SQLException {
    try {
      return resultSet.getUnicodeStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.InputStream getBinaryStream(int arg0) throws SQLException {
    try {
      return resultSet.getBinaryStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.InputStream getBinaryStream(String arg0) throws SQLException {
    try {
      return resultSet.getBinaryStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public String getCursorName() throws SQLException {
    try {
      return resultSet.getCursorName();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int findColumn(String arg0) throws SQLException {
    try {
      return resultSet.findColumn(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.Reader getCharacterStream(String arg0) throws SQLException {
    try {
      return resultSet.getCharacterStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.Reader getCharacterStream(int arg0) throws SQLException {
    try {
      return resultSet.getCharacterStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isBeforeFirst() throws SQLException {
    try {
      return resultSet.isBeforeFirst();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isAfterLast() throws SQLException {
    try {
      return resultSet.isAfterLast();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isFirst() throws SQLException {
    try {
      return resultSet.isFirst();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isLast() throws SQLException {
    try {
      return resultSet.isLast();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void beforeFirst() throws SQLException {
    try {
      resultSet.beforeFirst();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void afterLast() throws SQLException {
    try {
      resultSet.afterLast();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getRow() throws SQLException {
    try {
      return resultSet.getRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getConcurrency() throws SQLException {
    try {
      return resultSet.getConcurrency();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean rowUpdated() throws SQLException {
    try {
      return resultSet.rowUpdated();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean rowInserted() throws SQLException {
    try {
      return resultSet.rowInserted();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean rowDeleted() throws SQLException {
    try {
      return resultSet.rowDeleted();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNull(String arg0) throws SQLException {
    try {
      resultSet.updateNull(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNull(int arg0) throws SQLException {
    try {
      resultSet.updateNull(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBoolean(String arg0, boolean arg1) throws SQLException {
    try {
      resultSet.updateBoolean(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBoolean(int arg0, boolean arg1) throws SQLException {
    try {
      resultSet.updateBoolean(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateByte(String arg0, byte arg1) throws SQLException {
    try {
      resultSet.updateByte(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateByte(int arg0, byte arg1) throws SQLException {
    try {
      resultSet.updateByte(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateShort(int arg0, short arg1) throws SQLException {
    try {
      resultSet.updateShort(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateShort(String arg0, short arg1) throws SQLException {
    try {
      resultSet.updateShort(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateInt(String arg0, int arg1) throws SQLException {
    try {
      resultSet.updateInt(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateInt(int arg0, int arg1) throws SQLException {
    try {
      resultSet.updateInt(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateLong(String arg0, long arg1) throws SQLException {
    try {
      resultSet.updateLong(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateLong(int arg0, long arg1) throws SQLException {
    try {
      resultSet.updateLong(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateFloat(String arg0, float arg1) throws SQLException {
    try {
      resultSet.updateFloat(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateFloat(int arg0, float arg1) throws SQLException {
    try {
      resultSet.updateFloat(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateDouble(int arg0, double arg1) throws SQLException {
    try {
      resultSet.updateDouble(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateDouble(String arg0, double arg1) throws SQLException {
    try {
      resultSet.updateDouble(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
    try {
      resultSet.updateBigDecimal(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
    try {
      resultSet.updateBigDecimal(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateString(String arg0, String arg1) throws SQLException {
    try {
      resultSet.updateString(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateString(int arg0, String arg1) throws SQLException {
    try {
      resultSet.updateString(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateDate(String arg0, java.sql.Date arg1) throws SQLException {
    try {
      resultSet.updateDate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateDate(int arg0, java.sql.Date arg1) throws SQLException {
    try {
      resultSet.updateDate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
    try {
      resultSet.updateTimestamp(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
    try {
      resultSet.updateTimestamp(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
    try {
      resultSet.updateAsciiStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      resultSet.updateAsciiStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
    try {
      resultSet.updateAsciiStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
    try {
      resultSet.updateAsciiStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
    try {
      resultSet.updateAsciiStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      resultSet.updateAsciiStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
    try {
      resultSet.updateBinaryStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      resultSet.updateBinaryStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
    try {
      resultSet.updateBinaryStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      resultSet.updateBinaryStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
    try {
      resultSet.updateBinaryStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
    try {
      resultSet.updateBinaryStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateCharacterStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
    try {
      resultSet.updateCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
    try {
      resultSet.updateCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateCharacterStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateObject(String arg0, Object arg1, int arg2) throws SQLException {
    try {
      resultSet.updateObject(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateObject(int arg0, Object arg1) throws SQLException {
    try {
      resultSet.updateObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateObject(int arg0, Object arg1, int arg2) throws SQLException {
    try {
      resultSet.updateObject(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateObject(String arg0, Object arg1) throws SQLException {
    try {
      resultSet.updateObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void insertRow() throws SQLException {
    try {
      resultSet.insertRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateRow() throws SQLException {
    try {
      resultSet.updateRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void deleteRow() throws SQLException {
    try {
      resultSet.deleteRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void refreshRow() throws SQLException {
    try {
      resultSet.refreshRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void cancelRowUpdates() throws SQLException {
    try {
      resultSet.cancelRowUpdates();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void moveToInsertRow() throws SQLException {
    try {
      resultSet.moveToInsertRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void moveToCurrentRow() throws SQLException {
    try {
      resultSet.moveToCurrentRow();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Blob getBlob(int arg0) throws SQLException {
    try {
      return resultSet.getBlob(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Blob getBlob(String arg0) throws SQLException {
    try {
      return resultSet.getBlob(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Clob getClob(int arg0) throws SQLException {
    try {
      return resultSet.getClob(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.Clob getClob(String arg0) throws SQLException {
    try {
      return resultSet.getClob(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateRef(String arg0, java.sql.Ref arg1) throws SQLException {
    try {
      resultSet.updateRef(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateRef(int arg0, java.sql.Ref arg1) throws SQLException {
    try {
      resultSet.updateRef(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBlob(int arg0, java.io.InputStream arg1) throws SQLException {
    try {
      resultSet.updateBlob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBlob(String arg0, java.sql.Blob arg1) throws SQLException {
    try {
      resultSet.updateBlob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      resultSet.updateBlob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      resultSet.updateBlob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBlob(int arg0, java.sql.Blob arg1) throws SQLException {
    try {
      resultSet.updateBlob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateBlob(String arg0, java.io.InputStream arg1) throws SQLException {
    try {
      resultSet.updateBlob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateClob(int arg0, java.sql.Clob arg1) throws SQLException {
    try {
      resultSet.updateClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateClob(String arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateClob(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateClob(String arg0, java.sql.Clob arg1) throws SQLException {
    try {
      resultSet.updateClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateClob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateClob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateArray(int arg0, java.sql.Array arg1) throws SQLException {
    try {
      resultSet.updateArray(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateArray(String arg0, java.sql.Array arg1) throws SQLException {
    try {
      resultSet.updateArray(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.RowId getRowId(int arg0) throws SQLException {
    try {
      return resultSet.getRowId(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.RowId getRowId(String arg0) throws SQLException {
    try {
      return resultSet.getRowId(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateRowId(int arg0, java.sql.RowId arg1) throws SQLException {
    try {
      resultSet.updateRowId(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateRowId(String arg0, java.sql.RowId arg1) throws SQLException {
    try {
      resultSet.updateRowId(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getHoldability() throws SQLException {
    try {
      return resultSet.getHoldability();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNString(int arg0, String arg1) throws SQLException {
    try {
      resultSet.updateNString(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNString(String arg0, String arg1) throws SQLException {
    try {
      resultSet.updateNString(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNClob(int arg0, java.sql.NClob arg1) throws SQLException {
    try {
      resultSet.updateNClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNClob(String arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateNClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNClob(String arg0, java.sql.NClob arg1) throws SQLException {
    try {
      resultSet.updateNClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNClob(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateNClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateNClob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateNClob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.NClob getNClob(String arg0) throws SQLException {
    try {
      return resultSet.getNClob(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.NClob getNClob(int arg0) throws SQLException {
    try {
      return resultSet.getNClob(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
    try {
      return resultSet.getSQLXML(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
    try {
      return resultSet.getSQLXML(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
    try {
      resultSet.updateSQLXML(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
    try {
      resultSet.updateSQLXML(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public String getNString(String arg0) throws SQLException {
    try {
      return resultSet.getNString(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public String getNString(int arg0) throws SQLException {
    try {
      return resultSet.getNString(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
    try {
      return resultSet.getNCharacterStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
    try {
      return resultSet.getNCharacterStream(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateNCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateNCharacterStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      resultSet.updateNCharacterStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void updateNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      resultSet.updateNCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public <T> T unwrap(Class<T> arg0) throws SQLException {
    if (arg0.isInstance(this))
      return arg0.cast(this);
    return resultSet.unwrap(arg0);
  }

  public boolean isWrapperFor(Class<?> arg0) throws SQLException {
    return arg0.isInstance(this) || resultSet.isWrapperFor(arg0);
  }
}
