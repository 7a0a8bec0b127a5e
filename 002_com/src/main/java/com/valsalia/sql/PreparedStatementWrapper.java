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

/**
 * Forwards every PreparedStatement call to the wrapped statement. A SQLException goes to
 * handleError first and is then rethrown as the same object, so the caller sees exactly what the
 * driver threw. Other exceptions pass through without reaching handleError.
 */
public class PreparedStatementWrapper extends BaseStatementWrapper implements PreparedStatement {
  /**
   * Kept with its PreparedStatement type so the prepared-only calls need no cast.
   */
  PreparedStatement delegate;
  
  public PreparedStatementWrapper(PreparedStatement delegate, DelegatingConnection conn) {
    super(delegate, conn);
    this.delegate = delegate;
  }

  @Override
  public void setBoolean(int arg0, boolean arg1) throws SQLException {
    try {
      delegate.setBoolean(arg0, arg1);
    } catch (SQLException e) {
      // If handleError itself throws, that exception replaces e; otherwise e is rethrown after it
      // returns.
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setByte(int arg0, byte arg1) throws SQLException {
    try {
      delegate.setByte(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setShort(int arg0, short arg1) throws SQLException {
    try {
      delegate.setShort(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setInt(int arg0, int arg1) throws SQLException {
    try {
      delegate.setInt(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setLong(int arg0, long arg1) throws SQLException {
    try {
      delegate.setLong(arg0, arg1);
    } catch (SQLException e) { 
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setFloat(int arg0, float arg1) throws SQLException {
    try {
      delegate.setFloat(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setDouble(int arg0, double arg1) throws SQLException {
    try {
      delegate.setDouble(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setTime(int arg0, Time arg1) throws SQLException {
    try {
      delegate.setTime(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setTime(int arg0, Time arg1, Calendar arg2) throws SQLException {
    try {
      delegate.setTime(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }  
  }

  @Override
  public boolean execute() throws SQLException {
    try {
      return delegate.execute();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    try {
      // The metadata is returned as the delegate gives it, without a wrapper.
      return delegate.getMetaData();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    try {
      ResultSet ret = delegate.executeQuery();
      // Wrapped together with the connection and this statement; a null result stays null instead
      // of being wrapped.
      return ret == null ? null : new ResultSetWrapper(ret, connection, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public int executeUpdate() throws SQLException {
    try {
      // The update count is returned unchanged.
      return delegate.executeUpdate();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }
  @Override
  public void addBatch() throws SQLException {
    try {
      delegate.addBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setNull(int arg0, int arg1, String arg2) throws SQLException {
    try {
      delegate.setNull(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setNull(int arg0, int arg1) throws SQLException {
    try {
      delegate.setNull(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setBigDecimal(int arg0, BigDecimal arg1) throws SQLException {
    try {
      delegate.setBigDecimal(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setString(int arg0, String arg1) throws SQLException {
    try {
      delegate.setString(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setBytes(int arg0, byte[] arg1) throws SQLException {
    try {
      delegate.setBytes(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setDate(int arg0, Date arg1) throws SQLException {
    try {
      delegate.setDate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setDate(int arg0, Date arg1, Calendar arg2) throws SQLException {
    try {
      delegate.setDate(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

  @Override
  public void setTimestamp(int arg0, Timestamp arg1) throws SQLException {
    try {
      delegate.setTimestamp(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setTimestamp(int arg0, Timestamp arg1, Calendar arg2)
      throws SQLException {
    try {
      delegate.setTimestamp(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException {
    try {
      delegate.setAsciiStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setUnicodeStream(int arg0, InputStream arg1, int arg2) throws SQLException {
    try {
      // setUnicodeStream is deprecated in JDBC but is still forwarded as is.
      delegate.setUnicodeStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException {
    try {
      delegate.setBinaryStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void clearParameters() throws SQLException {
    try {
      delegate.clearParameters();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }   
  }

  @Override
  public void setObject(int arg0, Object arg1) throws SQLException {
    try {
      delegate.setObject(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setObject(int arg0, Object arg1, int arg2) throws SQLException {
    try {
      delegate.setObject(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
    try {
      delegate.setObject(arg0, arg1, arg2, arg3);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }  
  }

  @Override
  public void setCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException {
    try {
      delegate.setCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }    
  }

    public void setRef( int parameterIndex, Ref i ) throws SQLException {
      try {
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
        ParameterMetaData m = delegate.getParameterMetaData();
        // Same null rule as executeQuery: only non-null metadata is wrapped, and only with the
        // connection.
        return m == null ? null : ParamMetaDataWrapper.wrap(m, connection);
      } catch (SQLException e) {
        handleError(e);
        throw e;
      }
     }

  public void setBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
    try {
      delegate.setBinaryStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      delegate.setBinaryStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
    try {
      delegate.setAsciiStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      delegate.setAsciiStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      delegate.setCharacterStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      delegate.setCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
    try {
      delegate.setBlob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
    try {
      delegate.setBlob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setClob(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      delegate.setClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      delegate.setClob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
    try {
      delegate.setRowId(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNString(int arg0, String arg1) throws SQLException {
    try {
      delegate.setNString(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      delegate.setNCharacterStream(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      delegate.setNCharacterStream(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
    try {
      delegate.setNClob(arg0, arg1, arg2);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int arg0, java.sql.NClob arg1) throws SQLException {
    try {
      delegate.setNClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
    try {
      delegate.setNClob(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
    try {
      delegate.setSQLXML(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }
}
