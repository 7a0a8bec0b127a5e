/*
 * Wraps a PreparedStatement and forwards each call to it, adding error reporting around most
 * calls. The setters from setBoolean to setURL, together with addBatch, clearParameters and both
 * metadata getters, pass a caught SQLException to the inherited handleError and rethrow the same
 * object. execute, executeQuery and executeUpdate pass it to reportError instead, which notifies
 * the connection with this wrapper as the source. Some results are wrapped: executeQuery returns a
 * ResultSetWrapper and getParameterMetaData returns MetaDataWrapper output. The setters from
 * setRowId to the end forward with no try block.
 */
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class StatementWrapper extends WrappedStatement implements PreparedStatement {
   /**
    * Called from the three execute methods here; the connection gets both this wrapper and the
    * exception, and the caller still receives the exception afterwards.
    */
   protected void reportError(SQLException e) {
      this.connection.notifyError(this, e);
   }

   /**
    * The same statement goes to the superclass and into statement2, which keeps the
    * PreparedStatement type that the parameter and execute calls need.
    */
   public StatementWrapper(PreparedStatement statement, ConnectionState state) {
      super(statement, state);
      this.statement2 = statement;
   }

   @Override
   public void setBoolean(int index, boolean value) throws SQLException {
      try {
         this.statement2.setBoolean(index, value);
      } catch (SQLException e) {
         // handleError runs before the rethrow, so it sees the failure even when the caller
         // catches and ignores it; the caller gets the driver's own exception object, message and
         // SQLState unchanged.
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setByte(int index, byte value) throws SQLException {
      try {
         this.statement2.setByte(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setShort(int index, short value) throws SQLException {
      try {
         this.statement2.setShort(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setInt(int index, int value) throws SQLException {
      try {
         this.statement2.setInt(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setLong(int index, long value) throws SQLException {
      try {
         this.statement2.setLong(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setFloat(int index, float value) throws SQLException {
      try {
         this.statement2.setFloat(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setDouble(int index, double value) throws SQLException {
      try {
         this.statement2.setDouble(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setTime(int index, Time value) throws SQLException {
      try {
         this.statement2.setTime(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setTime(int index, Time value, Calendar calendar) throws SQLException {
      try {
         this.statement2.setTime(index, value, calendar);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public boolean execute() throws SQLException {
      try { 
         return this.statement2.execute();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   @Override
   public ResultSetMetaData getMetaData() throws SQLException {
      // The driver's ResultSetMetaData is returned unwrapped, unlike the parameter metadata
      // further down.
      try {
            return this.statement2.getMetaData();
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public ResultSet executeQuery() throws SQLException {
      try {
         ResultSet resultSet = this.statement2.executeQuery();
         // A null result stays null; otherwise the result set is wrapped with the connection and
         // this wrapper, so it refers back to the wrapper rather than the raw statement.
         return resultSet == null ? null : new ResultSetWrapper(resultSet, this.connection, this);      
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   @Override
   public int executeUpdate() throws SQLException {
      try {
            // The update count passes through unchanged, and failures are reported through
            // reportError like the other execute calls.
            return this.statement2.executeUpdate();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   @Override
   public void addBatch() throws SQLException {
      // Batch failures take the handleError path, not reportError, since addBatch counts here with
      // the parameter calls.
      try {
         this.statement2.addBatch();
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setNull(int index, int sqlType, String typeName) throws SQLException {
      try {
         this.statement2.setNull(index, sqlType, typeName);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setNull(int index, int sqlType) throws SQLException {
      try {
         this.statement2.setNull(index, sqlType);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setBigDecimal(int index, BigDecimal value) throws SQLException {
      try {
         this.statement2.setBigDecimal(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setString(int index, String value) throws SQLException {
      try {
         this.statement2.setString(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setBytes(int index, byte[] value) throws SQLException {
      try {
         this.statement2.setBytes(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setDate(int index, Date value) throws SQLException {
      try {
         this.statement2.setDate(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setDate(int index, Date value, Calendar calendar) throws SQLException {
      try {
         this.statement2.setDate(index, value, calendar);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setTimestamp(int index, Timestamp value) throws SQLException {
      try {
         this.statement2.setTimestamp(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setTimestamp(int index, Timestamp value, Calendar calendar) throws SQLException {
      try {
         this.statement2.setTimestamp(index, value, calendar);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setAsciiStream(int index, InputStream stream, int length) throws SQLException {
      try {
         this.statement2.setAsciiStream(index, stream, length);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setUnicodeStream(int index, InputStream stream, int length) throws SQLException {
      try {
         this.statement2.setUnicodeStream(index, stream, length);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setBinaryStream(int index, InputStream stream, int length) throws SQLException {
      try {
         this.statement2.setBinaryStream(index, stream, length);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void clearParameters() throws SQLException {
      // Clearing parameters acts only on the wrapped statement; the wrapper itself holds no
      // parameter state.
      try {
         this.statement2.clearParameters();
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setObject(int index, Object value) throws SQLException {
      // All three setObject forms leave type mapping to the driver; the wrapper never inspects
      // value.
      try {
         this.statement2.setObject(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setObject(int index, Object value, int targetType) throws SQLException {
      try {
         this.statement2.setObject(index, value, targetType);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setObject(int index, Object value, int targetType, int scale) throws SQLException {
      // scale is forwarded unchanged, so how the driver uses it for numeric target types is the
      // driver's concern.
      try {
         this.statement2.setObject(index, value, targetType, scale);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setCharacterStream(int index, Reader reader, int length) throws SQLException {
      try {
         this.statement2.setCharacterStream(index, reader, length);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setRef(int index, Ref value) throws SQLException {
      try {
         this.statement2.setRef(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setBlob(int index, Blob value) throws SQLException {
      try {
         this.statement2.setBlob(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setClob(int index, Clob value) throws SQLException {
      try {
         this.statement2.setClob(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setArray(int index, Array value) throws SQLException {
      try {
         this.statement2.setArray(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setURL(int index, URL value) throws SQLException {
      try {
         this.statement2.setURL(index, value);
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public ParameterMetaData getParameterMetaData() throws SQLException {
      try {
            ParameterMetaData metaData = this.statement2.getParameterMetaData();
            // A null result stays null; any other metadata is wrapped through MetaDataWrapper.wrap
            // with the connection.
            return metaData == null ? null : MetaDataWrapper.wrap(metaData, this.connection);
      
      } catch (SQLException e) {
         this.handleError(e);
         throw e;
      }
   }

   @Override
   public void setRowId(int index, RowId value) throws SQLException {
      this.statement2.setRowId(index, value);
   }

   @Override
   public void setNString(int index, String value) throws SQLException {
      this.statement2.setNString(index, value);
   }

   @Override
   public void setNCharacterStream(int index, Reader reader, long length) throws SQLException {
      this.statement2.setNCharacterStream(index, reader, length);
   }

   @Override
   public void setNClob(int index, NClob value) throws SQLException {
      this.statement2.setNClob(index, value);
   }

   @Override
   public void setClob(int index, Reader reader, long length) throws SQLException {
      this.statement2.setClob(index, reader, length);
   }

   @Override
   public void setBlob(int index, InputStream stream, long length) throws SQLException {
      this.statement2.setBlob(index, stream, length);
   }

   @Override
   public void setNClob(int index, Reader reader, long length) throws SQLException {
      this.statement2.setNClob(index, reader, length);
   }

   @Override
   public void setSQLXML(int index, SQLXML value) throws SQLException {
      this.statement2.setSQLXML(index, value);
   }

   @Override
   public void setAsciiStream(int index, InputStream stream, long length) throws SQLException {
      this.statement2.setAsciiStream(index, stream, length);
   }

   @Override
   public void setBinaryStream(int index, InputStream stream, long length) throws SQLException {
      this.statement2.setBinaryStream(index, stream, length);
   }

   @Override
   public void setCharacterStream(int index, Reader reader, long length) throws SQLException {
      this.statement2.setCharacterStream(index, reader, length);
   }

   @Override
   public void setAsciiStream(int index, InputStream stream) throws SQLException {
      this.statement2.setAsciiStream(index, stream);
   }

   @Override
   public void setBinaryStream(int index, InputStream stream) throws SQLException {
      this.statement2.setBinaryStream(index, stream);
   }

   @Override
   public void setCharacterStream(int index, Reader reader) throws SQLException {
      this.statement2.setCharacterStream(index, reader);
   }

   @Override
   public void setNCharacterStream(int index, Reader reader) throws SQLException {
      this.statement2.setNCharacterStream(index, reader);
   }

   @Override
   public void setClob(int index, Reader reader) throws SQLException {
      this.statement2.setClob(index, reader);
   }

   @Override
   public void setBlob(int index, InputStream stream) throws SQLException {
      this.statement2.setBlob(index, stream);
   }

   @Override
   public void setNClob(int index, Reader reader) throws SQLException {
      this.statement2.setNClob(index, reader);
   }

   /**
    * Same object as the statement given to the superclass, held as a PreparedStatement; it is
    * package-private, so classes in com.valsalia.sql can reach it directly.
    */
   PreparedStatement statement2;
}
