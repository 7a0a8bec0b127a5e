/*
 * Extends the remote statement contract with execution of a prepared statement and with parameter
 * setters by index. Stream parameters are declared as byte or char arrays plus a length instead of
 * InputStream or Reader. A caller therefore needs the whole stream in memory before the call, and
 * the data travels as one serialized array. Results come back as RemoteResultSet and
 * RemoteResultSetMetaData.
 */
package com.valsalia.sql.rmi;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Inherits the plain-SQL methods of RemoteStatement, so one remote object answers both the
 * prepared and the plain forms.
 */
public abstract interface RemotePreparedStatement
  extends RemoteStatement
{
  /**
   * Takes no argument, unlike addBatch(String) inherited from RemoteStatement; both overloads
   * exist on the same remote object.
   */
  public abstract void addBatch()
    throws RemoteException, SQLException;
  
  public abstract void clearParameters()
    throws RemoteException, SQLException;
  
  public abstract boolean execute()
    throws RemoteException, SQLException;
  
  /**
   * Takes no SQL, unlike the inherited executeQuery(String); the statement text is held by the
   * implementation.
   */
  public abstract RemoteResultSet executeQuery()
    throws RemoteException, SQLException;
  
  public abstract int executeUpdate()
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSetMetaData getMetaData()
    throws RemoteException, SQLException;
  
  public abstract void setArray(int parameterIndex, Array v)
    throws RemoteException, SQLException;
  
  /**
   * length travels next to the array, and nothing in this interface ties it to v.length.
   * setBinaryStream follows the same rule.
   */
  public abstract void setAsciiStream(int parameterIndex, byte[] v, int length)
    throws RemoteException, SQLException;
  
  public abstract void setBigDecimal(int parameterIndex, BigDecimal v)
    throws RemoteException, SQLException;
  
  public abstract void setBinaryStream(int parameterIndex, byte[] v, int length)
    throws RemoteException, SQLException;
  
  public abstract void setBlob(int parameterIndex, Blob v)
    throws RemoteException, SQLException;
  
  public abstract void setBoolean(int parameterIndex, boolean v)
    throws RemoteException, SQLException;
  
  public abstract void setByte(int parameterIndex, byte v)
    throws RemoteException, SQLException;
  
  public abstract void setBytes(int parameterIndex, byte[] v)
    throws RemoteException, SQLException;
  
  /**
   * The characters arrive as a char array, so the caller must hold the full text in memory first.
   */
  public abstract void setCharacterStream(int parameterIndex, char[] v, int length)
    throws RemoteException, SQLException;
  
  public abstract void setClob(int parameterIndex, Clob v)
    throws RemoteException, SQLException;
  
  public abstract void setDate(int parameterIndex, Date v)
    throws RemoteException, SQLException;
  
  /**
   * The Calendar reaches the implementation as a serialized copy, so later changes on the caller's
   * side are not seen.
   */
  public abstract void setDate(int parameterIndex, Date v, Calendar cal)
    throws RemoteException, SQLException;
  
  public abstract void setDouble(int parameterIndex, double v)
    throws RemoteException, SQLException;
  
  public abstract void setFloat(int parameterIndex, float v)
    throws RemoteException, SQLException;
  
  public abstract void setInt(int parameterIndex, int v)
    throws RemoteException, SQLException;
  
  public abstract void setLong(int parameterIndex, long v)
    throws RemoteException, SQLException;
  
  public abstract void setNull(int parameterIndex, int sqlType)
    throws RemoteException, SQLException;
  
  public abstract void setNull(int parameterIndex, int sqlType, String typeName)
    throws RemoteException, SQLException;
  
  /**
   * v must be serializable or a remote object for the call to succeed, because RMI marshals every
   * argument; otherwise the call fails with a RemoteException.
   */
  public abstract void setObject(int parameterIndex, Object v)
    throws RemoteException, SQLException;
  
  public abstract void setObject(int parameterIndex, Object v, int targetSqlType)
    throws RemoteException, SQLException;
  
  public abstract void setObject(int parameterIndex, Object v, int targetSqlType, int scale)
    throws RemoteException, SQLException;
  
  /**
   * The Ref argument is marshalled like any other object argument and is subject to the same
   * serialization requirement.
   */
  public abstract void setRef(int parameterIndex, Ref v)
    throws RemoteException, SQLException;
  
  public abstract void setShort(int parameterIndex, short v)
    throws RemoteException, SQLException;
  
  public abstract void setString(int parameterIndex, String v)
    throws RemoteException, SQLException;
  
  public abstract void setTime(int parameterIndex, Time v)
    throws RemoteException, SQLException;
  
  public abstract void setTime(int parameterIndex, Time v, Calendar cal)
    throws RemoteException, SQLException;
  
  public abstract void setTimestamp(int parameterIndex, Timestamp v)
    throws RemoteException, SQLException;
  
  public abstract void setTimestamp(int parameterIndex, Timestamp v, Calendar cal)
    throws RemoteException, SQLException;
}
