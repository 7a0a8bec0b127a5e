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

  public <T> T getObject(String columnLabel, Class<T> p2) throws SQLException {
    try {
      return resultSet.getObject(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public <T> T getObject(int columnIndex, Class<T> p2) throws SQLException {
    try {
      return resultSet.getObject(columnIndex, p2);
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

  public BigDecimal getBigDecimal(String columnLabel, int p2) throws SQLException {
    try {
      return resultSet.getBigDecimal(columnLabel, p2);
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

  public BigDecimal getBigDecimal(int columnIndex, int p2) throws SQLException {
    try {
      return resultSet.getBigDecimal(columnIndex, p2);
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

  public Date getDate(String columnLabel, Calendar p2) throws SQLException {
    try {
      return resultSet.getDate(columnLabel, p2);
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

  public Date getDate(int columnIndex, Calendar p2) throws SQLException {
    try {
      return resultSet.getDate(columnIndex, p2);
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

  public Object getObject(String columnLabel, Map<String, Class<?>> p2) throws SQLException {
    try {
      return resultSet.getObject(columnLabel, p2);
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

  public Object getObject(int columnIndex, Map<String, Class<?>> p2) throws SQLException {
    try {
      return resultSet.getObject(columnIndex, p2);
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

  public Time getTime(String columnLabel, Calendar p2) throws SQLException {
    try {
      return resultSet.getTime(columnLabel, p2);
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

  public Time getTime(int columnIndex, Calendar p2) throws SQLException {
    try {
      return resultSet.getTime(columnIndex, p2);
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

  public Timestamp getTimestamp(String columnLabel, Calendar p2) throws SQLException {
    try {
      return resultSet.getTimestamp(columnLabel, p2);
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

  public Timestamp getTimestamp(int columnIndex, Calendar p2) throws SQLException {
    try {
      return resultSet.getTimestamp(columnIndex, p2);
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

  public void updateArray(String columnLabel, Array p2) throws SQLException {
    try {
      resultSet.updateArray(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateArray(int columnIndex, Array p2) throws SQLException {
    try {
      resultSet.updateArray(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(String columnLabel, InputStream p2) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(String columnLabel, InputStream p2, int p3) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(String columnLabel, InputStream p2, long p3) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream p2) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream p2, int p3) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream p2, long p3) throws SQLException {
    try {
      resultSet.updateAsciiStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBigDecimal(String columnLabel, BigDecimal p2) throws SQLException {
    try {
      resultSet.updateBigDecimal(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBigDecimal(int columnIndex, BigDecimal p2) throws SQLException {
    try {
      resultSet.updateBigDecimal(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(String columnLabel, InputStream p2) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(String columnLabel, InputStream p2, int p3) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(String columnLabel, InputStream p2, long p3) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream p2) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream p2, int p3) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream p2, long p3) throws SQLException {
    try {
      resultSet.updateBinaryStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(String columnLabel, Blob p2) throws SQLException {
    try {
      resultSet.updateBlob(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(String columnLabel, InputStream p2) throws SQLException {
    try {
      resultSet.updateBlob(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(String columnLabel, InputStream p2, long p3) throws SQLException {
    try {
      resultSet.updateBlob(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(int columnIndex, Blob p2) throws SQLException {
    try {
      resultSet.updateBlob(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(int columnIndex, InputStream p2) throws SQLException {
    try {
      resultSet.updateBlob(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBlob(int columnIndex, InputStream p2, long p3) throws SQLException {
    try {
      resultSet.updateBlob(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBoolean(String columnLabel, boolean p2) throws SQLException {
    try {
      resultSet.updateBoolean(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBoolean(int columnIndex, boolean p2) throws SQLException {
    try {
      resultSet.updateBoolean(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateByte(String columnLabel, byte p2) throws SQLException {
    try {
      resultSet.updateByte(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateByte(int columnIndex, byte p2) throws SQLException {
    try {
      resultSet.updateByte(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBytes(String columnLabel, byte[] p2) throws SQLException {
    try {
      resultSet.updateBytes(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateBytes(int columnIndex, byte[] p2) throws SQLException {
    try {
      resultSet.updateBytes(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(String columnLabel, Reader p2) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(String columnLabel, Reader p2, int p3) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(String columnLabel, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(int columnIndex, Reader p2) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(int columnIndex, Reader p2, int p3) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateCharacterStream(int columnIndex, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateCharacterStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(String columnLabel, Clob p2) throws SQLException {
    try {
      resultSet.updateClob(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(String columnLabel, Reader p2) throws SQLException {
    try {
      resultSet.updateClob(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(String columnLabel, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateClob(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(int columnIndex, Clob p2) throws SQLException {
    try {
      resultSet.updateClob(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(int columnIndex, Reader p2) throws SQLException {
    try {
      resultSet.updateClob(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateClob(int columnIndex, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateClob(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDate(String columnLabel, Date p2) throws SQLException {
    try {
      resultSet.updateDate(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDate(int columnIndex, Date p2) throws SQLException {
    try {
      resultSet.updateDate(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDouble(String columnLabel, double p2) throws SQLException {
    try {
      resultSet.updateDouble(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateDouble(int columnIndex, double p2) throws SQLException {
    try {
      resultSet.updateDouble(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateFloat(String columnLabel, float p2) throws SQLException {
    try {
      resultSet.updateFloat(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateFloat(int columnIndex, float p2) throws SQLException {
    try {
      resultSet.updateFloat(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateInt(String columnLabel, int p2) throws SQLException {
    try {
      resultSet.updateInt(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateInt(int columnIndex, int p2) throws SQLException {
    try {
      resultSet.updateInt(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateLong(String columnLabel, long p2) throws SQLException {
    try {
      resultSet.updateLong(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateLong(int columnIndex, long p2) throws SQLException {
    try {
      resultSet.updateLong(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(String columnLabel, Reader p2) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(String columnLabel, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(int columnIndex, Reader p2) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNCharacterStream(int columnIndex, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateNCharacterStream(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(String columnLabel, NClob p2) throws SQLException {
    try {
      resultSet.updateNClob(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(String columnLabel, Reader p2) throws SQLException {
    try {
      resultSet.updateNClob(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(String columnLabel, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateNClob(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(int columnIndex, NClob p2) throws SQLException {
    try {
      resultSet.updateNClob(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(int columnIndex, Reader p2) throws SQLException {
    try {
      resultSet.updateNClob(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNClob(int columnIndex, Reader p2, long p3) throws SQLException {
    try {
      resultSet.updateNClob(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNString(String columnLabel, String p2) throws SQLException {
    try {
      resultSet.updateNString(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateNString(int columnIndex, String p2) throws SQLException {
    try {
      resultSet.updateNString(columnIndex, p2);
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

  public void updateObject(String columnLabel, Object p2) throws SQLException {
    try {
      resultSet.updateObject(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(String columnLabel, Object p2, int p3) throws SQLException {
    try {
      resultSet.updateObject(columnLabel, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(int columnIndex, Object p2) throws SQLException {
    try {
      resultSet.updateObject(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateObject(int columnIndex, Object p2, int p3) throws SQLException {
    try {
      resultSet.updateObject(columnIndex, p2, p3);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRef(String columnLabel, Ref p2) throws SQLException {
    try {
      resultSet.updateRef(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRef(int columnIndex, Ref p2) throws SQLException {
    try {
      resultSet.updateRef(columnIndex, p2);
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

  public void updateRowId(String columnLabel, RowId p2) throws SQLException {
    try {
      resultSet.updateRowId(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateRowId(int columnIndex, RowId p2) throws SQLException {
    try {
      resultSet.updateRowId(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateSQLXML(String columnLabel, SQLXML p2) throws SQLException {
    try {
      resultSet.updateSQLXML(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateSQLXML(int columnIndex, SQLXML p2) throws SQLException {
    try {
      resultSet.updateSQLXML(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateShort(String columnLabel, short p2) throws SQLException {
    try {
      resultSet.updateShort(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateShort(int columnIndex, short p2) throws SQLException {
    try {
      resultSet.updateShort(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateString(String columnLabel, String p2) throws SQLException {
    try {
      resultSet.updateString(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateString(int columnIndex, String p2) throws SQLException {
    try {
      resultSet.updateString(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTime(String columnLabel, Time p2) throws SQLException {
    try {
      resultSet.updateTime(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTime(int columnIndex, Time p2) throws SQLException {
    try {
      resultSet.updateTime(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTimestamp(String columnLabel, Timestamp p2) throws SQLException {
    try {
      resultSet.updateTimestamp(columnLabel, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void updateTimestamp(int columnIndex, Timestamp p2) throws SQLException {
    try {
      resultSet.updateTimestamp(columnIndex, p2);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

}
