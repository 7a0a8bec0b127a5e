/*
 * Server side of a remote callable statement. It wraps a CallableStatement and lets clients use
 * named parameters through int handles. findParameter hands out a unique negative handle per name.
 * Every getter, setter and registerOutParameter first looks its index up in parameterNames: a
 * known handle selects the JDBC by-name overload, and any other index is treated as an ordinary
 * position. Positional setters go through the RMIPreparedStatementServer versions, while getters
 * and registerOutParameter call the CallableStatement directly. The handle map and counter are
 * per-instance state that every one of these methods reads.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteCallableStatement;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RMICallableStatementServer extends RMIPreparedStatementServer implements RemoteCallableStatement, Unreferenced {
  /**
   * The same object handed to super, kept under its CallableStatement type for the calls that only
   * callable statements have.
   */
  CallableStatement callableStatement;
  public RMICallableStatementServer(CallableStatement st) throws RemoteException{
    super(st);
    callableStatement=st;
  }

  /**
   * Handles are taken by pre-decrement from this start, so the first is -19720830, the next
   * -19720831, and so on. Since they are negative, they cannot match a 1-based positional index.
   */
  private int parameterCounter=-19720829;
  private String parameterName;
  /**
   * Maps each issued handle to its parameter name. findParameter searches it by value and nameOf
   * by key.
   */
  private final Map<Integer,String> parameterNames=new HashMap<Integer,String>();

  /**
   * A name seen before gets back its earlier handle, compared with case-sensitive equals. A new
   * name gets the next counter value. Example: "a" gives -19720830, "b" gives -19720831, and "a"
   * again gives -19720830. The lookup scans every entry, so cost grows with the number of names.
   */
  public int findParameter(String parameterName)throws RemoteException,SQLException {
    this.parameterName=parameterName;
    for(Map.Entry<Integer,String> known:parameterNames.entrySet()) if(known.getValue().equals(parameterName)) return known.getKey();
    parameterNames.put(--parameterCounter,parameterName);
    return parameterCounter;
  }

  /**
   * Returns null for any index findParameter did not issue, including every real position. That
   * null is what sends the callers below down the positional path.
   */
  private String nameOf(int index) {
    return parameterNames.get(index);
  }

  /**
   * Each getter follows this pattern: a known handle reads the value by name, and anything else
   * reads by position from the underlying statement.
   */
  public Array getArray(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getArray(name):callableStatement.getArray( parameterIndex);   }
  public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getBigDecimal(name):callableStatement.getBigDecimal( parameterIndex);   }
  /**
   * The by-name JDBC getter has no scale argument, so the value is rescaled here with HALF_UP; for
   * example 2.345 at scale 2 becomes 2.35. A SQL NULL stays null. The positional path leaves
   * scaling to the driver's own two-argument overload.
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null){ BigDecimal v=callableStatement.getBigDecimal(name); return v==null?null:v.setScale(scale,BigDecimal.ROUND_HALF_UP); } return callableStatement.getBigDecimal( parameterIndex,scale);   }
  public Blob getBlob(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getBlob(name):callableStatement.getBlob( parameterIndex);   }
  /**
   * For SQL NULL, primitive getters return the driver's default value, so clients must call
   * wasNull to tell NULL from false or zero.
   */
  public boolean getBoolean(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getBoolean(name):callableStatement.getBoolean( parameterIndex);   }
  public byte getByte(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getByte(name):callableStatement.getByte( parameterIndex);   }
  public byte[] getBytes(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getBytes(name):callableStatement.getBytes( parameterIndex);   }
  public Clob getClob(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getClob(name):callableStatement.getClob( parameterIndex);   }
  public Date getDate(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getDate(name):callableStatement.getDate( parameterIndex);   }
  /**
   * The Calendar is passed through on both paths; the driver uses it to build the date.
   */
  public Date getDate(int parameterIndex, Calendar cal) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getDate(name,cal):callableStatement.getDate( parameterIndex,cal);   }
  public double getDouble(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getDouble(name):callableStatement.getDouble( parameterIndex);   }
  public float getFloat(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getFloat(name):callableStatement.getFloat( parameterIndex);   }
  public int getInt(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getInt(name):callableStatement.getInt( parameterIndex);   }
  public long getLong(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getLong(name):callableStatement.getLong( parameterIndex);   }
  /**
   * The returned object must be serializable for RMI to send it back to the client.
   */
  public Object getObject(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getObject(name):callableStatement.getObject( parameterIndex);   }
  public Object getObject(int parameterIndex, Map map) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getObject(name,map):callableStatement.getObject( parameterIndex,map);   }
  public Ref getRef(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getRef(name):callableStatement.getRef( parameterIndex);   }
  public short getShort(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getShort(name):callableStatement.getShort( parameterIndex);   }
  public String getString(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getString(name):callableStatement.getString( parameterIndex);   }
  public Time getTime(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getTime(name):callableStatement.getTime( parameterIndex);   }
  public Time getTime(int parameterIndex, Calendar cal) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getTime(name,cal):callableStatement.getTime( parameterIndex,cal);   }
  public Timestamp getTimestamp(int parameterIndex) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getTimestamp(name):callableStatement.getTimestamp( parameterIndex);   }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); return name!=null?callableStatement.getTimestamp(name,cal):callableStatement.getTimestamp( parameterIndex,cal);   }
  /**
   * All three registerOutParameter overloads call the CallableStatement directly on both paths and
   * do not go through the superclass.
   */
  public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.registerOutParameter(name,sqlType); else callableStatement.registerOutParameter( parameterIndex,sqlType);   }
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.registerOutParameter(name,sqlType,scale); else callableStatement.registerOutParameter( parameterIndex,sqlType,scale);   }
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.registerOutParameter(name,sqlType,typeName); else callableStatement.registerOutParameter( parameterIndex,sqlType,typeName);   }
  /**
   * The byte array sent over RMI is wrapped in a ByteArrayInputStream for the by-name call. The
   * positional path passes the raw array and length to the superclass, which does its own
   * conversion.
   */
  public void setAsciiStream(int parameterIndex, byte[] arr, int length) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setAsciiStream(name,new ByteArrayInputStream(arr),length); else super.setAsciiStream( parameterIndex,arr,length);   }
  /**
   * Each setter follows this pattern: a known handle binds by name on the CallableStatement, and
   * any other index goes to the superclass's positional setter.
   */
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setBigDecimal(name,x); else super.setBigDecimal( parameterIndex,x);   }
  public void setBinaryStream(int parameterIndex, byte[] arr, int length) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setBinaryStream(name,new ByteArrayInputStream(arr),length); else super.setBinaryStream( parameterIndex,arr,length);   }
  public void setBlob(int parameterIndex, Blob x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setBlob(name,x); else super.setBlob( parameterIndex,x);   }
  public void setBoolean(int parameterIndex, boolean x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setBoolean(name,x); else super.setBoolean( parameterIndex,x);   }
  public void setByte(int parameterIndex, byte x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setByte(name,x); else super.setByte( parameterIndex,x);   }
  public void setBytes(int parameterIndex, byte[] x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setBytes(name,x); else super.setBytes( parameterIndex,x);   }
  /**
   * Same as the byte streams, but the char array is wrapped in a CharArrayReader for the by-name
   * call.
   */
  public void setCharacterStream(int parameterIndex, char[] value, int length) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setCharacterStream(name,new CharArrayReader(value),length); else super.setCharacterStream( parameterIndex,value,length);   }
  public void setClob(int parameterIndex, Clob x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setClob(name,x); else super.setClob( parameterIndex,x);   }
  public void setDate(int parameterIndex, Date x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setDate(name,x); else super.setDate( parameterIndex,x);   }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setDate(name,x,cal); else super.setDate( parameterIndex,x,cal);   }
  public void setDouble(int parameterIndex, double x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setDouble(name,x); else super.setDouble( parameterIndex,x);   }
  public void setFloat(int parameterIndex, float x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setFloat(name,x); else super.setFloat( parameterIndex,x);   }
  public void setInt(int parameterIndex, int x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setInt(name,x); else super.setInt( parameterIndex,x);   }
  public void setLong(int parameterIndex, long x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setLong(name,x); else super.setLong( parameterIndex,x);   }
  /**
   * Binding NULL by name takes the same SQL type code the positional form takes.
   */
  public void setNull(int parameterIndex, int sqlType) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setNull(name,sqlType); else super.setNull( parameterIndex,sqlType);   }
  public void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setNull(name,sqlType,typeName); else super.setNull( parameterIndex,sqlType,typeName);   }
  /**
   * Without a target type, the driver infers the SQL type from the object's runtime class on both
   * paths.
   */
  public void setObject(int parameterIndex, Object x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setObject(name,x); else super.setObject( parameterIndex,x);   }
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setObject(name,x,targetSqlType); else super.setObject( parameterIndex,x,targetSqlType);   }
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setObject(name,x,targetSqlType,scale); else super.setObject( parameterIndex,x,targetSqlType,scale);   }
  public void setShort(int parameterIndex, short x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setShort(name,x); else super.setShort( parameterIndex,x);   }
  public void setString(int parameterIndex, String x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setString(name,x); else super.setString( parameterIndex,x);   }
  public void setTime(int parameterIndex, Time x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setTime(name,x); else super.setTime( parameterIndex,x);   }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setTime(name,x,cal); else super.setTime( parameterIndex,x,cal);   }
  public void setTimestamp(int parameterIndex, Timestamp x) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setTimestamp(name,x); else super.setTimestamp( parameterIndex,x);   }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws RemoteException,SQLException {    String name=nameOf(parameterIndex); if(name!=null) callableStatement.setTimestamp(name,x,cal); else super.setTimestamp( parameterIndex,x,cal);   }
  /**
   * Reports on the last value read, whichever path that getter took, so it has to be called right
   * after the getter it checks.
   */
  public boolean wasNull() throws RemoteException,SQLException {    return callableStatement.wasNull();   }

  /**
   * Only the superclass cleanup runs; the handle map is dropped together with this object.
   */
  public void unreferenced() {
    super.unreferenced();
  }

}
