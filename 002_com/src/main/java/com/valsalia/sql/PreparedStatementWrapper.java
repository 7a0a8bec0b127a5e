/*
 * Forwards every PreparedStatement call to the wrapped statement held in delegate and returns its
 * result. When the wrapped call throws SQLException, the exception first goes to the inherited
 * handleError and is then rethrown as the same object. executeQuery and getParameterMetaData wrap
 * their non-null results with the inherited connection, and executeQuery also passes this wrapper.
 * getMetaData and the other calls return whatever the delegate returns.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper extends BaseStatementWrapper implements PreparedStatement {
  /**
   * Typed as PreparedStatement so the prepared-only methods can be called without a cast. The same
   * object is also handed to the base class in the constructor, so both levels work on one
   * underlying statement.
   */
  PreparedStatement delegate;
  
  public PreparedStatementWrapper(PreparedStatement delegate, DelegatingConnection conn) {
    // The base class gets the delegate and conn before the field is set. The inherited connection
    // field used by executeQuery and getParameterMetaData comes from that base class.
    super(delegate, conn);
    this.delegate = delegate;
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    // Only SQLException is intercepted in these wrappers, so runtime exceptions from the driver
    // propagate without reaching handleError.
    try {
      delegate.setBoolean(parameterIndex, x);
    } catch (SQLException e) {
      // handleError runs before the exception leaves the method. If handleError itself throws,
      // that exception replaces e for the caller.
      handleError(e);
      // Rethrowing e keeps the driver's SQLState, vendor code and chained exceptions intact for
      // the caller.
      throw e;
    }   
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    try {
      delegate.setByte(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    try {
      delegate.setShort(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    try {
      // The parameterIndex is passed through untouched, so JDBC's 1-based numbering and the
      // driver's range checks apply.
      delegate.setInt(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    try {
      delegate.setLong(parameterIndex, x);
    } catch (SQLException e) { 
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    try {
      delegate.setFloat(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    try {
      delegate.setDouble(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    try {
      delegate.setTime(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    try {
      delegate.setTime(parameterIndex, x, cal);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }  
  }

  @Override
  public boolean execute() throws SQLException {
    try {
      // The boolean is the delegate's own answer (true when the first result is a result set).
      // Nothing from it is wrapped here.
      return delegate.execute();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // Unlike executeQuery, the metadata object is returned as the delegate produced it, without a
    // wrapper.
    try {
      return delegate.getMetaData();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    try {
      // The result is captured before wrapping so a null from the driver can be told apart from a
      // real result set.
      ResultSet ret = delegate.executeQuery();
      // A null result stays null instead of being wrapped. Otherwise the ResultSetWrapper gets the
      // inherited connection and this wrapper rather than the raw delegate as its statement.
      return ret == null ? null : new ResultSetWrapper(ret, connection, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public int executeUpdate() throws SQLException {
    try {
      // The update count is returned unchanged, including 0 for statements that return nothing.
      return delegate.executeUpdate();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }
  @Override
  public void addBatch() throws SQLException {
    try {
      // Adds the parameter values currently set on the delegate to the delegate's own batch. The
      // batch lives entirely in the delegate.
      delegate.addBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    try {
      // This overload carries a type name, which JDBC uses for user-defined and REF parameters.
      // The two-argument form below covers ordinary types.
      delegate.setNull(parameterIndex, sqlType, typeName);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    try {
      delegate.setNull(parameterIndex, sqlType);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    try {
      // A null BigDecimal is passed to the driver as is, and the driver decides how to handle it.
      delegate.setBigDecimal(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    try {
      delegate.setString(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    try {
      delegate.setBytes(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    try {
      delegate.setDate(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    try {
      // The Calendar overloads let the driver build the date from the given calendar's time zone
      // instead of the default one.
      delegate.setDate(parameterIndex, x, cal);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    try {
      delegate.setTimestamp(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
      throws SQLException {
    try {
      delegate.setTimestamp(parameterIndex, x, cal);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    try {
      // The int length is forwarded as given. Whether the stream is read now or at execution time
      // depends on the driver.
      delegate.setAsciiStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    try {
      // setUnicodeStream is deprecated in JDBC but is still forwarded, so the driver alone decides
      // whether it is supported.
      delegate.setUnicodeStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    try {
      delegate.setBinaryStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void clearParameters() throws SQLException {
    try {
      // Clears values on the delegate. Nothing is cached in this wrapper, so no local state needs
      // resetting.
      delegate.clearParameters();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    try {
      // Type mapping for the object is left to the driver; the wrapper does no conversion.
      delegate.setObject(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    try {
      delegate.setObject(parameterIndex, x, targetSqlType);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    try {
      // scaleOrLength is the decimal scale for numeric target types and the length for stream or
      // reader values, as JDBC defines.
      delegate.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }  
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    try {
      delegate.setCharacterStream(parameterIndex, reader, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

    public void setRef( int parameterIndex, Ref i ) throws SQLException {
      try {
        // This group of methods follows the same forward, handleError, rethrow pattern as the ones
        // above.
        delegate.setRef(parameterIndex, i);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
    }

    public void setBlob(  int parameterIndex, Blob x ) throws SQLException {
      try {
        delegate.setBlob(parameterIndex, x);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
    }

    public void setClob(  int parameterIndex, Clob x ) throws SQLException {
      try {
        delegate.setClob(parameterIndex, x);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
    }

    public void setArray(  int parameterIndex, Array x ) throws SQLException {
      try {
        delegate.setArray(parameterIndex, x);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
    }

    public void setURL( int parameterIndex, URL x ) throws SQLException {
      try {
        delegate.setURL(parameterIndex, x);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
    }
    
    public ParameterMetaData getParameterMetaData() throws SQLException {
      try {
        // The raw metadata is fetched first, and only a non-null result is wrapped.
        ParameterMetaData m = delegate.getParameterMetaData();
        // ParamMetaDataWrapper.wrap receives the same inherited connection as result sets do, so
        // errors from the metadata can be tied to that connection as well.
        return m == null ? null : ParamMetaDataWrapper.wrap(m, connection);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
     }

  /**
   * The JDBC 4 overloads without a length leave it to the driver to read the stream until it ends.
   */
  public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
    try {
      delegate.setBinaryStream(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The long-length overloads pass the 64-bit length straight through, with no narrowing to int.
   */
  public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
    try {
      delegate.setBinaryStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
    try {
      delegate.setAsciiStream(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
    try {
      delegate.setAsciiStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
    try {
      delegate.setCharacterStream(parameterIndex, reader);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    try {
      delegate.setCharacterStream(parameterIndex, reader, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The driver reads the stream as the blob's content, and length gives the number of bytes to
   * read.
   */
  public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
    try {
      delegate.setBlob(parameterIndex, inputStream, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
    try {
      delegate.setBlob(parameterIndex, inputStream);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
    try {
      delegate.setClob(parameterIndex, reader);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    try {
      delegate.setClob(parameterIndex, reader, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The RowId must come from the same driver, since it is passed on unchanged.
   */
  public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
    try {
      delegate.setRowId(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The N-prefixed setters pass national character data for NCHAR, NVARCHAR and NCLOB columns
   * straight to the driver.
   */
  public void setNString(int parameterIndex, String value) throws SQLException {
    try {
      delegate.setNString(parameterIndex, value);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
    try {
      delegate.setNCharacterStream(parameterIndex, value);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
    try {
      delegate.setNCharacterStream(parameterIndex, value, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    try {
      delegate.setNClob(parameterIndex, reader, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
    try {
      delegate.setNClob(parameterIndex, value);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
    try {
      delegate.setNClob(parameterIndex, reader);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The SQLXML object is handed over as is. Whether it may be reused after execution is up to the
   * driver.
   */
  public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
    try {
      delegate.setSQLXML(parameterIndex, xmlObject);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }
}
