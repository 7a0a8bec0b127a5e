package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a ResultSet and forwards every call to it. A failed call is reported to the error handler
 * with this result set as its source and the SQLException is rethrown unchanged; getStatement
 * gives the wrapping statement. Written from its callers (BaseStatement,
 * DelegatingPreparedStatement).
 */
public class DelegatingResultSet implements ResultSet {

  protected ResultSet resultSet;

  protected ErrorHandler errorHandler;

  protected Statement owner;

  public DelegatingResultSet(ResultSet resultSet, ErrorHandler errorHandler, Statement owner) {
    this.resultSet = resultSet;
    this.errorHandler = errorHandler;
    this.owner = owner;
  }

  protected void reportError(SQLException e) {
    errorHandler.handle(this, e);
  }

  public Statement getStatement() throws SQLException {
    return owner;
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    try {
      return resultSet.getObject(columnLabel, type);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    try {
      return resultSet.getObject(columnIndex, type);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    try {
      return resultSet.unwrap(iface);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Array getArray(String columnLabel) throws SQLException {
    try {
      return resultSet.getArray(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Array getArray(int columnIndex) throws SQLException {
    try {
      return resultSet.getArray(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    try {
      return resultSet.getBigDecimal(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    try {
      return resultSet.getBigDecimal(columnLabel, scale);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    try {
      return resultSet.getBigDecimal(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    try {
      return resultSet.getBigDecimal(columnIndex, scale);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Blob getBlob(String columnLabel) throws SQLException {
    try {
      return resultSet.getBlob(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    try {
      return resultSet.getBlob(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Clob getClob(String columnLabel) throws SQLException {
    try {
      return resultSet.getClob(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Clob getClob(int columnIndex) throws SQLException {
    try {
      return resultSet.getClob(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Date getDate(String columnLabel) throws SQLException {
    try {
      return resultSet.getDate(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    try {
      return resultSet.getDate(columnLabel, cal);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Date getDate(int columnIndex) throws SQLException {
    try {
      return resultSet.getDate(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    try {
      return resultSet.getDate(columnIndex, cal);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    try {
      return resultSet.getAsciiStream(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    try {
      return resultSet.getAsciiStream(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    try {
      return resultSet.getBinaryStream(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    try {
      return resultSet.getBinaryStream(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    try {
      return resultSet.getUnicodeStream(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    try {
      return resultSet.getUnicodeStream(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    try {
      return resultSet.getNClob(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    try {
      return resultSet.getNClob(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Object getObject(String columnLabel) throws SQLException {
    try {
      return resultSet.getObject(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    try {
      return resultSet.getObject(columnLabel, map);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Object getObject(int columnIndex) throws SQLException {
    try {
      return resultSet.getObject(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    try {
      return resultSet.getObject(columnIndex, map);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException {
    try {
      return resultSet.getCharacterStream(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    try {
      return resultSet.getCharacterStream(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    try {
      return resultSet.getNCharacterStream(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    try {
      return resultSet.getNCharacterStream(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Ref getRef(String columnLabel) throws SQLException {
    try {
      return resultSet.getRef(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Ref getRef(int columnIndex) throws SQLException {
    try {
      return resultSet.getRef(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    try {
      return resultSet.getMetaData();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    try {
      return resultSet.getRowId(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    try {
      return resultSet.getRowId(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public SQLWarning getWarnings() throws SQLException {
    try {
      return resultSet.getWarnings();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    try {
      return resultSet.getSQLXML(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    try {
      return resultSet.getSQLXML(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getCursorName() throws SQLException {
    try {
      return resultSet.getCursorName();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getNString(String columnLabel) throws SQLException {
    try {
      return resultSet.getNString(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getNString(int columnIndex) throws SQLException {
    try {
      return resultSet.getNString(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getString(String columnLabel) throws SQLException {
    try {
      return resultSet.getString(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getString(int columnIndex) throws SQLException {
    try {
      return resultSet.getString(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Time getTime(String columnLabel) throws SQLException {
    try {
      return resultSet.getTime(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    try {
      return resultSet.getTime(columnLabel, cal);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Time getTime(int columnIndex) throws SQLException {
    try {
      return resultSet.getTime(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    try {
      return resultSet.getTime(columnIndex, cal);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    try {
      return resultSet.getTimestamp(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    try {
      return resultSet.getTimestamp(columnLabel, cal);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    try {
      return resultSet.getTimestamp(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    try {
      return resultSet.getTimestamp(columnIndex, cal);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public URL getURL(String columnLabel) throws SQLException {
    try {
      return resultSet.getURL(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public URL getURL(int columnIndex) throws SQLException {
    try {
      return resultSet.getURL(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean absolute(int columnIndex) throws SQLException {
    try {
      return resultSet.absolute(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean first() throws SQLException {
    try {
      return resultSet.first();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    try {
      return resultSet.getBoolean(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    try {
      return resultSet.getBoolean(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isAfterLast() throws SQLException {
    try {
      return resultSet.isAfterLast();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isBeforeFirst() throws SQLException {
    try {
      return resultSet.isBeforeFirst();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isClosed() throws SQLException {
    try {
      return resultSet.isClosed();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isFirst() throws SQLException {
    try {
      return resultSet.isFirst();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isLast() throws SQLException {
    try {
      return resultSet.isLast();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    try {
      return resultSet.isWrapperFor(iface);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean last() throws SQLException {
    try {
      return resultSet.last();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean next() throws SQLException {
    try {
      return resultSet.next();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean previous() throws SQLException {
    try {
      return resultSet.previous();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean relative(int columnIndex) throws SQLException {
    try {
      return resultSet.relative(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean rowDeleted() throws SQLException {
    try {
      return resultSet.rowDeleted();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean rowInserted() throws SQLException {
    try {
      return resultSet.rowInserted();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean rowUpdated() throws SQLException {
    try {
      return resultSet.rowUpdated();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean wasNull() throws SQLException {
    try {
      return resultSet.wasNull();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public byte getByte(String columnLabel) throws SQLException {
    try {
      return resultSet.getByte(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public byte getByte(int columnIndex) throws SQLException {
    try {
      return resultSet.getByte(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    try {
      return resultSet.getBytes(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    try {
      return resultSet.getBytes(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public double getDouble(String columnLabel) throws SQLException {
    try {
      return resultSet.getDouble(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public double getDouble(int columnIndex) throws SQLException {
    try {
      return resultSet.getDouble(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public float getFloat(String columnLabel) throws SQLException {
    try {
      return resultSet.getFloat(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public float getFloat(int columnIndex) throws SQLException {
    try {
      return resultSet.getFloat(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int findColumn(String columnLabel) throws SQLException {
    try {
      return resultSet.findColumn(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getConcurrency() throws SQLException {
    try {
      return resultSet.getConcurrency();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getFetchDirection() throws SQLException {
    try {
      return resultSet.getFetchDirection();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getFetchSize() throws SQLException {
    try {
      return resultSet.getFetchSize();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getHoldability() throws SQLException {
    try {
      return resultSet.getHoldability();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getInt(String columnLabel) throws SQLException {
    try {
      return resultSet.getInt(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getInt(int columnIndex) throws SQLException {
    try {
      return resultSet.getInt(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getRow() throws SQLException {
    try {
      return resultSet.getRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getType() throws SQLException {
    try {
      return resultSet.getType();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public long getLong(String columnLabel) throws SQLException {
    try {
      return resultSet.getLong(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public long getLong(int columnIndex) throws SQLException {
    try {
      return resultSet.getLong(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public short getShort(String columnLabel) throws SQLException {
    try {
      return resultSet.getShort(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public short getShort(int columnIndex) throws SQLException {
    try {
      return resultSet.getShort(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void afterLast() throws SQLException {
    try {
      resultSet.afterLast();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void beforeFirst() throws SQLException {
    try {
      resultSet.beforeFirst();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void cancelRowUpdates() throws SQLException {
    try {
      resultSet.cancelRowUpdates();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void clearWarnings() throws SQLException {
    try {
      resultSet.clearWarnings();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void close() throws SQLException {
    try {
      resultSet.close();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void deleteRow() throws SQLException {
    try {
      resultSet.deleteRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void insertRow() throws SQLException {
    try {
      resultSet.insertRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void moveToCurrentRow() throws SQLException {
    try {
      resultSet.moveToCurrentRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void moveToInsertRow() throws SQLException {
    try {
      resultSet.moveToInsertRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void refreshRow() throws SQLException {
    try {
      resultSet.refreshRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setFetchDirection(int columnIndex) throws SQLException {
    try {
      resultSet.setFetchDirection(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setFetchSize(int columnIndex) throws SQLException {
    try {
      resultSet.setFetchSize(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateArray(String columnLabel, Array x) throws SQLException {
    try {
      resultSet.updateArray(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    try {
      resultSet.updateArray(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnLabel, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnLabel, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
    try {
      resultSet.updateBigDecimal(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    try {
      resultSet.updateBigDecimal(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnLabel, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnLabel, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(String columnLabel, Blob x) throws SQLException {
    try {
      resultSet.updateBlob(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    try {
      resultSet.updateBlob(columnLabel, inputStream);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    try {
      resultSet.updateBlob(columnLabel, inputStream, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    try {
      resultSet.updateBlob(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    try {
      resultSet.updateBlob(columnIndex, inputStream);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    try {
      resultSet.updateBlob(columnIndex, inputStream, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBoolean(String columnLabel, boolean x) throws SQLException {
    try {
      resultSet.updateBoolean(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    try {
      resultSet.updateBoolean(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateByte(String columnLabel, byte x) throws SQLException {
    try {
      resultSet.updateByte(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    try {
      resultSet.updateByte(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBytes(String columnLabel, byte[] x) throws SQLException {
    try {
      resultSet.updateBytes(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    try {
      resultSet.updateBytes(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnLabel, reader);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnLabel, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnLabel, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(String columnLabel, Clob x) throws SQLException {
    try {
      resultSet.updateClob(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    try {
      resultSet.updateClob(columnLabel, reader);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    try {
      resultSet.updateClob(columnLabel, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    try {
      resultSet.updateClob(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    try {
      resultSet.updateClob(columnIndex, reader);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    try {
      resultSet.updateClob(columnIndex, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDate(String columnLabel, Date x) throws SQLException {
    try {
      resultSet.updateDate(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    try {
      resultSet.updateDate(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDouble(String columnLabel, double x) throws SQLException {
    try {
      resultSet.updateDouble(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    try {
      resultSet.updateDouble(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateFloat(String columnLabel, float x) throws SQLException {
    try {
      resultSet.updateFloat(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    try {
      resultSet.updateFloat(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateInt(String columnLabel, int x) throws SQLException {
    try {
      resultSet.updateInt(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    try {
      resultSet.updateInt(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateLong(String columnLabel, long x) throws SQLException {
    try {
      resultSet.updateLong(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    try {
      resultSet.updateLong(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnLabel, reader);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnLabel, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnIndex, x, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
    try {
      resultSet.updateNClob(columnLabel, nClob);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    try {
      resultSet.updateNClob(columnLabel, reader);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    try {
      resultSet.updateNClob(columnLabel, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
    try {
      resultSet.updateNClob(columnIndex, nClob);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    try {
      resultSet.updateNClob(columnIndex, reader);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    try {
      resultSet.updateNClob(columnIndex, reader, length);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNString(String columnLabel, String nString) throws SQLException {
    try {
      resultSet.updateNString(columnLabel, nString);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNString(int columnIndex, String nString) throws SQLException {
    try {
      resultSet.updateNString(columnIndex, nString);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNull(String columnLabel) throws SQLException {
    try {
      resultSet.updateNull(columnLabel);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNull(int columnIndex) throws SQLException {
    try {
      resultSet.updateNull(columnIndex);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(String columnLabel, Object x) throws SQLException {
    try {
      resultSet.updateObject(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
    try {
      resultSet.updateObject(columnLabel, x, scaleOrLength);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    try {
      resultSet.updateObject(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
    try {
      resultSet.updateObject(columnIndex, x, scaleOrLength);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRef(String columnLabel, Ref x) throws SQLException {
    try {
      resultSet.updateRef(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    try {
      resultSet.updateRef(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRow() throws SQLException {
    try {
      resultSet.updateRow();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    try {
      resultSet.updateRowId(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    try {
      resultSet.updateRowId(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
    try {
      resultSet.updateSQLXML(columnLabel, xmlObject);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
    try {
      resultSet.updateSQLXML(columnIndex, xmlObject);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateShort(String columnLabel, short x) throws SQLException {
    try {
      resultSet.updateShort(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    try {
      resultSet.updateShort(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateString(String columnLabel, String x) throws SQLException {
    try {
      resultSet.updateString(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    try {
      resultSet.updateString(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTime(String columnLabel, Time x) throws SQLException {
    try {
      resultSet.updateTime(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    try {
      resultSet.updateTime(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
    try {
      resultSet.updateTimestamp(columnLabel, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    try {
      resultSet.updateTimestamp(columnIndex, x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

}
