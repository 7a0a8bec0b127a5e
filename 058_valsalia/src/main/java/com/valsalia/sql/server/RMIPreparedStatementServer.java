/*
 * Exposes one JDBC PreparedStatement to RMI clients by forwarding each remote call to the driver
 * statement held in preparedStatement. The constructor also hands that statement to
 * RMIStatementServer. Parameter setters pass values through unchanged, except the three stream
 * setters: they take whole byte or char arrays and wrap them in in-memory streams on this side.
 * executeQuery and getMetaData wrap what the driver returns in RMIResultSetServer and
 * RMIResultSetMetaDataServer, so callers get the remote interface types. Per JDBC, parameters must
 * be bound before execute, executeQuery, executeUpdate or addBatch.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RMIPreparedStatementServer
    extends RMIStatementServer
    implements RemotePreparedStatement, Unreferenced{

   /**
    * Holds the same object given to the superclass constructor, kept under its PreparedStatement
    * type so the prepared-only calls need no cast.
    */
   private PreparedStatement preparedStatement=null;

    /**
     * The statement must already be prepared; the wrapper neither prepares nor closes it.
     */
    public RMIPreparedStatementServer(PreparedStatement ps) throws RemoteException{
     super(ps);
     this.preparedStatement=ps;
    }


   /**
    * Adds the parameter values currently bound to the driver's batch, so every parameter must be
    * set before this call.
    */
   public void addBatch() throws RemoteException, SQLException {
    preparedStatement.addBatch();
  }


  /**
   * Clears all bound values, so each parameter must be set again before the next execute or
   * addBatch.
   */
  public void clearParameters() throws RemoteException, SQLException {
    preparedStatement.clearParameters();
  }


  public boolean execute() throws RemoteException, SQLException {
    return preparedStatement.execute();
  }


  /**
   * Each call wraps the driver's new ResultSet in a fresh RMIResultSetServer, and the caller
   * receives that wrapper rather than the driver object.
   */
  public RemoteResultSet executeQuery() throws RemoteException, SQLException {
    ResultSet rs = preparedStatement.executeQuery();
    return new RMIResultSetServer(rs);
  }


  public int executeUpdate() throws RemoteException, SQLException {
    return preparedStatement.executeUpdate();
  }


  /**
   * Wraps the driver's column description in a new RMIResultSetMetaDataServer, so the client
   * queries column details through further remote calls.
   */
  public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
    ResultSetMetaData rsmd = preparedStatement.getMetaData();
    return new RMIResultSetMetaDataServer(rsmd);
  }


  public void setArray(int parameterIndex, Array x) throws RemoteException, SQLException {
    preparedStatement.setArray(parameterIndex, x);
  }


  /**
   * The client sends the whole content as a byte array, and it is wrapped in a
   * ByteArrayInputStream for the driver. For example, a 10-byte array is sent with length 10, and
   * the driver reads up to length bytes from the wrapper.
   */
  public void setAsciiStream(int parameterIndex, byte[] arr, int length) throws RemoteException, SQLException {
    InputStream str=new ByteArrayInputStream(arr);
    preparedStatement.setAsciiStream(parameterIndex, str, length);
  }


  public void setBigDecimal(int parameterIndex, BigDecimal x) throws RemoteException, SQLException {
    preparedStatement.setBigDecimal(parameterIndex, x);
  }


  /**
   * Works like setAsciiStream: the byte array is wrapped in a ByteArrayInputStream and its length
   * passed on to the driver unchanged.
   */
  public void setBinaryStream(int parameterIndex, byte[] arr, int length) throws RemoteException, SQLException {
    InputStream str=new ByteArrayInputStream(arr);
    preparedStatement.setBinaryStream(parameterIndex, str, length);
  }


  public void setBlob(int parameterIndex, Blob x) throws RemoteException, SQLException {
    preparedStatement.setBlob(parameterIndex, x);
  }


  public void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException {
    preparedStatement.setBoolean(parameterIndex, x);
  }


  public void setByte(int parameterIndex, byte x) throws RemoteException, SQLException {
    preparedStatement.setByte(parameterIndex, x);
  }


  public void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException {
    preparedStatement.setBytes(parameterIndex, x);
  }


  /**
   * The characters arrive as an array and are read through a CharArrayReader over the whole array.
   * For example, a 5-char array is sent with length 5.
   */
  public void setCharacterStream(int parameterIndex, char[] value, int length) throws RemoteException, SQLException {
    Reader rd = new CharArrayReader(value);
    preparedStatement.setCharacterStream(parameterIndex, rd, length);
  }


  public void setClob(int parameterIndex, Clob x) throws RemoteException, SQLException {
    preparedStatement.setClob(parameterIndex, x);
  }


  public void setDate(int parameterIndex, Date x) throws RemoteException, SQLException {
    preparedStatement.setDate(parameterIndex, x);
  }


  public void setDate(int parameterIndex, Date x, Calendar cal) throws RemoteException, SQLException {
    preparedStatement.setDate(parameterIndex, x, cal);
  }


  public void setDouble(int parameterIndex, double x) throws RemoteException, SQLException {
    preparedStatement.setDouble(parameterIndex, x);
  }


  public void setFloat(int parameterIndex, float x) throws RemoteException, SQLException {
    preparedStatement.setFloat(parameterIndex, x);
  }


  public void setInt(int parameterIndex, int x) throws RemoteException, SQLException {
    preparedStatement.setInt(parameterIndex, x);
  }


  public void setLong(int parameterIndex, long x) throws RemoteException, SQLException {
    preparedStatement.setLong(parameterIndex, x);
  }


  /**
   * sqlType is a java.sql.Types code and is handed to the driver without checking.
   */
  public void setNull(int parameterIndex, int sqlType)throws RemoteException, SQLException {
    preparedStatement.setNull(parameterIndex, sqlType);
  }

  public void setNull(int parameterIndex, int sqlType, String typeName)throws RemoteException, SQLException {
    preparedStatement.setNull(parameterIndex, sqlType, typeName);
  }


  public void setObject(int parameterIndex, Object x) throws RemoteException, SQLException {
    preparedStatement.setObject(parameterIndex, x);
  }


  public void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException {
    preparedStatement.setObject(parameterIndex, x, targetSqlType);
  }


  /**
   * For decimal and numeric target types, scale is the number of digits after the decimal point,
   * as JDBC defines it.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws RemoteException, SQLException {
    preparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
  }


  public void setRef(int parameterIndex, Ref x) throws RemoteException, SQLException {
    preparedStatement.setRef(parameterIndex, x);
  }


  public void setShort(int parameterIndex, short x) throws RemoteException, SQLException {
    preparedStatement.setShort(parameterIndex, x);
  }


  public void setString(int parameterIndex, String x) throws RemoteException, SQLException {
    preparedStatement.setString(parameterIndex, x);
  }


  public void setTime(int parameterIndex, Time x) throws RemoteException, SQLException {
    preparedStatement.setTime(parameterIndex, x);
  }


  public void setTime(int parameterIndex, Time x, Calendar cal) throws RemoteException, SQLException {
    preparedStatement.setTime(parameterIndex, x, cal);
  }


  public void setTimestamp(int parameterIndex, Timestamp x) throws RemoteException, SQLException {
    preparedStatement.setTimestamp(parameterIndex, x);
  }


  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws RemoteException, SQLException {
    preparedStatement.setTimestamp(parameterIndex, x, cal);
  }


  /**
   * RMI calls this once no remote client holds a reference, and it only runs the superclass's
   * handling.
   */
  public void unreferenced() {
      super.unreferenced();
  }

}
