/*
 * Makes a remote callable statement usable as a local java.sql.CallableStatement. Each index-based
 * read or out-parameter registration makes one call on the RemoteCallableStatement held in
 * delegate. A RemoteException from that call becomes an SQLException with the same message, while
 * an SQLException from the delegate passes through unchanged. Each name-based member first asks
 * the server for the parameter's index through findParameter and then runs the index-based form,
 * so a named getter such as getInt(String) costs two remote calls. Character streams, URLs, typed
 * objects and national-character reads are built locally from getString or getObject, and NClob,
 * RowId and SQLXML reads are refused without contacting the server.
 */
package com.valsalia.sql.rmi;

import java.math.BigDecimal;
import java.rmi.RemoteException;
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
import java.util.Map;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * No index-based setters are declared in this class, so every name-based setter below ends in a
 * setter inherited from RemotePreparedStatementClient, which receives the same remote statement
 * through the constructor.
 */
public class CallableStatementProxy
  extends RemotePreparedStatementClient
  implements CallableStatement
{
  /**
   * Holds the same object that is handed to the superclass, kept with its callable-statement type
   * so out-parameter reads and findParameter can be called without a cast. It is assigned only in
   * the constructor.
   */
  private RemoteCallableStatement delegate;
  
  public CallableStatementProxy(RemoteCallableStatement dc)
  {
    // The superclass and this class end up holding one shared remote statement, so values set
    // through inherited setters and values read back here refer to the same server-side statement.
    super(dc);
    this.delegate = dc;
  }
  
  public Array getArray(int parameterIndex)
    throws SQLException
  {
    try
    {
      // One remote call; whatever Array object the remote side returns is handed to the caller as
      // is.
      return this.delegate.getArray(parameterIndex);
    }
    catch (RemoteException e)
    {
      // Only the message survives the conversion, so callers handle network failures and database
      // failures through the single SQLException type. The same try and catch pattern repeats in
      // every index-based member down to wasNull.
      throw new SQLException(e.getMessage());
    }
  }
  
  public BigDecimal getBigDecimal(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getBigDecimal(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  /**
   * The scale-taking overload, which JDBC marks deprecated, is still forwarded, with the scale
   * passed to the server unchanged.
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale)
    throws SQLException
  {
    try
    {
      return this.delegate.getBigDecimal(parameterIndex, scale);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Blob getBlob(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getBlob(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public boolean getBoolean(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getBoolean(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public byte getByte(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getByte(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public byte[] getBytes(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getBytes(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Clob getClob(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getClob(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Date getDate(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getDate(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  /**
   * The Calendar is an argument of the remote call, so the server side receives a serialized copy
   * and applies it there; later changes to the caller's Calendar do not reach the server.
   */
  public Date getDate(int parameterIndex, Calendar calendar)
    throws SQLException
  {
    try
    {
      return this.delegate.getDate(parameterIndex, calendar);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public double getDouble(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getDouble(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public float getFloat(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getFloat(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public int getInt(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getInt(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public long getLong(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getLong(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Object getObject(int parameterIndex)
    throws SQLException
  {
    try
    {
      // Returns the remote result without any type check; getObject(int, Class) below adds the
      // check for every requested type except String.
      return this.delegate.getObject(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  /**
   * The raw Map is forwarded as given; the name-based overload with a typed Map<String, Class<?>>
   * lands here after its index lookup.
   */
  public Object getObject(int parameterIndex, Map map)
    throws SQLException
  {
    try
    {
      return this.delegate.getObject(parameterIndex, map);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Ref getRef(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getRef(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public short getShort(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getShort(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public String getString(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getString(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Time getTime(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getTime(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Time getTime(int parameterIndex, Calendar calendar)
    throws SQLException
  {
    try
    {
      return this.delegate.getTime(parameterIndex, calendar);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Timestamp getTimestamp(int parameterIndex)
    throws SQLException
  {
    try
    {
      return this.delegate.getTimestamp(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
    throws SQLException
  {
    try
    {
      return this.delegate.getTimestamp(parameterIndex, calendar);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public void registerOutParameter(int parameterIndex, int sqlType)
    throws SQLException
  {
    try
    {
      // Registration happens on the server, which under JDBC must know the out-parameter type
      // before the statement is executed and before the value for this index is read.
      this.delegate.registerOutParameter(parameterIndex, sqlType);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public void registerOutParameter(int parameterIndex, int sqlType, int scale)
    throws SQLException
  {
    try
    {
      this.delegate.registerOutParameter(parameterIndex, sqlType, scale);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
    throws SQLException
  {
    try
    {
      // The type name travels next to the type code and is not checked here.
      this.delegate.registerOutParameter(parameterIndex, sqlType, typeName);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  public boolean wasNull()
    throws SQLException
  {
    try
    {
      // Reports on the most recent read made on the server. Because getCharacterStream,
      // getNString, getURL and getObject(int, Class) read through getString or getObject, a call
      // made after them reflects that underlying read.
      return this.delegate.wasNull();
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }

  // ---- Named parameters and JDBC 4 members: a name is turned into its index by the server ----

  private int parameterIndex(String parameterName)
    throws SQLException
  {
    // Resolves the name with one remote call to findParameter. If this lookup fails, the caller's
    // named get or set never reaches its index-based form, so the statement is not touched by that
    // call.
    try
    {
      return this.delegate.findParameter(parameterName);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }

  public boolean getBoolean(String parameterName)
    throws SQLException
  {
    // Two remote calls: the index lookup, then getBoolean(int) with the index it returned.
    return getBoolean(parameterIndex(parameterName));
  }

  public byte[] getBytes(String parameterName)
    throws SQLException
  {
    return getBytes(parameterIndex(parameterName));
  }

  public byte getByte(String parameterName)
    throws SQLException
  {
    return getByte(parameterIndex(parameterName));
  }

  public double getDouble(String parameterName)
    throws SQLException
  {
    return getDouble(parameterIndex(parameterName));
  }

  public float getFloat(String parameterName)
    throws SQLException
  {
    return getFloat(parameterIndex(parameterName));
  }

  public int getInt(String parameterName)
    throws SQLException
  {
    return getInt(parameterIndex(parameterName));
  }

  public Reader getCharacterStream(int parameterIndex)
    throws SQLException
  {
    // The whole value is fetched as one String before it is wrapped, so the full text sits in
    // client memory.
    String value = getString(parameterIndex);
    // An SQL NULL gives a null Reader rather than an empty one.
    return value == null ? null : new java.io.StringReader(value);
  }

  public Reader getCharacterStream(String parameterName)
    throws SQLException
  {
    return getCharacterStream(parameterIndex(parameterName));
  }

  public Reader getNCharacterStream(int parameterIndex)
    throws SQLException
  {
    // National-character reads share the plain getString path, so the client does no separate
    // N-type handling.
    return getCharacterStream(parameterIndex);
  }

  public Reader getNCharacterStream(String parameterName)
    throws SQLException
  {
    return getNCharacterStream(parameterIndex(parameterName));
  }

  public <T> T getObject(int parameterIndex, Class<T> type)
    throws SQLException
  {
    // A String target goes through getString, so the server's text conversion applies even when
    // the stored value is not text; any other type goes through getObject with no conversion.
    Object value = type == String.class ? getString(parameterIndex) : getObject(parameterIndex);
    // A value whose class is not an instance of type raises an SQLException naming both classes.
    // For example, a Long requested as Integer.class fails this check. A null value skips the
    // check.
    if (value != null && !type.isInstance(value))
      throw new SQLException("Failed to get a " + type.getName() + " value from " + value.getClass().getName(), "Data exception", 139264);
    // The cast of null returns null, so an SQL NULL comes back as null whatever type was asked
    // for.
    return type.cast(value);
  }

  public Object getObject(String parameterName)
    throws SQLException
  {
    return getObject(parameterIndex(parameterName));
  }

  public <T> T getObject(String parameterName, Class<T> type)
    throws SQLException
  {
    return getObject(parameterIndex(parameterName), type);
  }

  public Object getObject(String parameterName, Map<String, Class<?>> map)
    throws SQLException
  {
    // After the name lookup, the typed map is passed to the raw-Map overload above.
    return getObject(parameterIndex(parameterName), map);
  }

  public String getNString(int parameterIndex)
    throws SQLException
  {
    // Same path as getNCharacterStream: the plain getString read with no national-character
    // handling of its own.
    return getString(parameterIndex);
  }

  public String getNString(String parameterName)
    throws SQLException
  {
    return getNString(parameterIndex(parameterName));
  }

  public String getString(String parameterName)
    throws SQLException
  {
    return getString(parameterIndex(parameterName));
  }

  public BigDecimal getBigDecimal(String parameterName)
    throws SQLException
  {
    return getBigDecimal(parameterIndex(parameterName));
  }

  public URL getURL(int parameterIndex)
    throws SQLException
  {
    // URLs are read as strings and parsed on the client, not on the server.
    String url = getString(parameterIndex);
    try
    {
      // A null string stays null and is never parsed.
      return url == null ? null : new java.net.URL(url);
    }
    catch (java.net.MalformedURLException e)
    {
      // A string that java.net.URL cannot parse, for example "abc" with no protocol, is reported
      // as an SQLException that repeats the text. The MalformedURLException itself is not
      // attached.
      throw new SQLException("Failed to get a URL value from " + url, "Data exception", 139264);
    }
  }

  public URL getURL(String parameterName)
    throws SQLException
  {
    return getURL(parameterIndex(parameterName));
  }

  public Array getArray(String parameterName)
    throws SQLException
  {
    return getArray(parameterIndex(parameterName));
  }

  public Blob getBlob(String parameterName)
    throws SQLException
  {
    return getBlob(parameterIndex(parameterName));
  }

  public Clob getClob(String parameterName)
    throws SQLException
  {
    return getClob(parameterIndex(parameterName));
  }

  public Date getDate(String parameterName)
    throws SQLException
  {
    return getDate(parameterIndex(parameterName));
  }

  public Date getDate(String parameterName, Calendar cal)
    throws SQLException
  {
    return getDate(parameterIndex(parameterName), cal);
  }

  public NClob getNClob(int parameterIndex)
    throws SQLException
  {
    // Refused locally, without any remote call.
    throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported");
  }

  public NClob getNClob(String parameterName)
    throws SQLException
  {
    // The name is still looked up first. An unknown name therefore fails with the lookup error
    // instead of the unsupported-feature error, and a known name costs one remote call before the
    // refusal.
    return getNClob(parameterIndex(parameterName));
  }

  public Ref getRef(String parameterName)
    throws SQLException
  {
    return getRef(parameterIndex(parameterName));
  }

  public RowId getRowId(int parameterIndex)
    throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported");
  }

  public RowId getRowId(String parameterName)
    throws SQLException
  {
    // Same order as getNClob(String): the lookup runs first, then the local refusal.
    return getRowId(parameterIndex(parameterName));
  }

  public SQLXML getSQLXML(int parameterIndex)
    throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
  }

  public SQLXML getSQLXML(String parameterName)
    throws SQLException
  {
    return getSQLXML(parameterIndex(parameterName));
  }

  public Timestamp getTimestamp(String parameterName)
    throws SQLException
  {
    return getTimestamp(parameterIndex(parameterName));
  }

  public Timestamp getTimestamp(String parameterName, Calendar cal)
    throws SQLException
  {
    return getTimestamp(parameterIndex(parameterName), cal);
  }

  public Time getTime(String parameterName)
    throws SQLException
  {
    return getTime(parameterIndex(parameterName));
  }

  public Time getTime(String parameterName, Calendar cal)
    throws SQLException
  {
    return getTime(parameterIndex(parameterName), cal);
  }

  public long getLong(String parameterName)
    throws SQLException
  {
    return getLong(parameterIndex(parameterName));
  }

  public short getShort(String parameterName)
    throws SQLException
  {
    return getShort(parameterIndex(parameterName));
  }

  public void registerOutParameter(String parameterName, int x)
    throws SQLException
  {
    // Named and indexed registration meet at the index the server returns, so registering by name
    // and reading by index refer to the same parameter.
    registerOutParameter(parameterIndex(parameterName), x);
  }

  public void registerOutParameter(String parameterName, int x, int scale)
    throws SQLException
  {
    registerOutParameter(parameterIndex(parameterName), x, scale);
  }

  public void registerOutParameter(String parameterName, int x, String typeName)
    throws SQLException
  {
    registerOutParameter(parameterIndex(parameterName), x, typeName);
  }

  public void setAsciiStream(String parameterName, InputStream x)
    throws SQLException
  {
    // Setters follow the same lookup-then-delegate path as the getters, ending in the inherited
    // setter for that index.
    setAsciiStream(parameterIndex(parameterName), x);
  }

  public void setAsciiStream(String parameterName, InputStream x, int length)
    throws SQLException
  {
    // The int and long length overloads stay separate, so each one reaches the inherited overload
    // with the same length type.
    setAsciiStream(parameterIndex(parameterName), x, length);
  }

  public void setAsciiStream(String parameterName, InputStream x, long length)
    throws SQLException
  {
    setAsciiStream(parameterIndex(parameterName), x, length);
  }

  public void setBigDecimal(String parameterName, BigDecimal x)
    throws SQLException
  {
    setBigDecimal(parameterIndex(parameterName), x);
  }

  public void setBinaryStream(String parameterName, InputStream x)
    throws SQLException
  {
    setBinaryStream(parameterIndex(parameterName), x);
  }

  public void setBinaryStream(String parameterName, InputStream x, int length)
    throws SQLException
  {
    setBinaryStream(parameterIndex(parameterName), x, length);
  }

  public void setBinaryStream(String parameterName, InputStream x, long length)
    throws SQLException
  {
    setBinaryStream(parameterIndex(parameterName), x, length);
  }

  public void setBlob(String parameterName, InputStream x)
    throws SQLException
  {
    // The stream is handed over unread. When it is consumed depends on the inherited setBlob(int,
    // InputStream).
    setBlob(parameterIndex(parameterName), x);
  }

  public void setBlob(String parameterName, InputStream x, long length)
    throws SQLException
  {
    setBlob(parameterIndex(parameterName), x, length);
  }

  public void setBlob(String parameterName, Blob x)
    throws SQLException
  {
    setBlob(parameterIndex(parameterName), x);
  }

  public void setBoolean(String parameterName, boolean x)
    throws SQLException
  {
    setBoolean(parameterIndex(parameterName), x);
  }

  public void setBytes(String parameterName, byte[] x)
    throws SQLException
  {
    setBytes(parameterIndex(parameterName), x);
  }

  public void setByte(String parameterName, byte x)
    throws SQLException
  {
    setByte(parameterIndex(parameterName), x);
  }

  public void setCharacterStream(String parameterName, Reader x)
    throws SQLException
  {
    setCharacterStream(parameterIndex(parameterName), x);
  }

  public void setCharacterStream(String parameterName, Reader x, int length)
    throws SQLException
  {
    setCharacterStream(parameterIndex(parameterName), x, length);
  }

  public void setCharacterStream(String parameterName, Reader x, long length)
    throws SQLException
  {
    setCharacterStream(parameterIndex(parameterName), x, length);
  }

  public void setClob(String parameterName, Reader x)
    throws SQLException
  {
    setClob(parameterIndex(parameterName), x);
  }

  public void setClob(String parameterName, Reader x, long length)
    throws SQLException
  {
    setClob(parameterIndex(parameterName), x, length);
  }

  public void setClob(String parameterName, Clob x)
    throws SQLException
  {
    setClob(parameterIndex(parameterName), x);
  }

  public void setDate(String parameterName, Date x)
    throws SQLException
  {
    setDate(parameterIndex(parameterName), x);
  }

  public void setDate(String parameterName, Date x, Calendar cal)
    throws SQLException
  {
    setDate(parameterIndex(parameterName), x, cal);
  }

  public void setDouble(String parameterName, double x)
    throws SQLException
  {
    setDouble(parameterIndex(parameterName), x);
  }

  public void setFloat(String parameterName, float x)
    throws SQLException
  {
    setFloat(parameterIndex(parameterName), x);
  }

  public void setInt(String parameterName, int x)
    throws SQLException
  {
    setInt(parameterIndex(parameterName), x);
  }

  public void setLong(String parameterName, long x)
    throws SQLException
  {
    setLong(parameterIndex(parameterName), x);
  }

  public void setNCharacterStream(String parameterName, Reader x)
    throws SQLException
  {
    setNCharacterStream(parameterIndex(parameterName), x);
  }

  public void setNCharacterStream(String parameterName, Reader x, long length)
    throws SQLException
  {
    setNCharacterStream(parameterIndex(parameterName), x, length);
  }

  public void setNClob(String parameterName, Reader x)
    throws SQLException
  {
    setNClob(parameterIndex(parameterName), x);
  }

  public void setNClob(String parameterName, Reader x, long length)
    throws SQLException
  {
    setNClob(parameterIndex(parameterName), x, length);
  }

  public void setNClob(String parameterName, NClob x)
    throws SQLException
  {
    setNClob(parameterIndex(parameterName), x);
  }

  public void setNString(String parameterName, String x)
    throws SQLException
  {
    setNString(parameterIndex(parameterName), x);
  }

  public void setNull(String parameterName, int x)
    throws SQLException
  {
    setNull(parameterIndex(parameterName), x);
  }

  public void setNull(String parameterName, int x, String typeName)
    throws SQLException
  {
    setNull(parameterIndex(parameterName), x, typeName);
  }

  public void setObject(String parameterName, Object x)
    throws SQLException
  {
    // After the lookup, the value is forwarded unchanged; any conversion for setObject happens
    // beyond this class.
    setObject(parameterIndex(parameterName), x);
  }

  public void setObject(String parameterName, Object x, int targetSqlType)
    throws SQLException
  {
    setObject(parameterIndex(parameterName), x, targetSqlType);
  }

  public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength)
    throws SQLException
  {
    // scaleOrLength is forwarded as given to the four-argument inherited setObject.
    setObject(parameterIndex(parameterName), x, targetSqlType, scaleOrLength);
  }

  public void setRowId(String parameterName, RowId x)
    throws SQLException
  {
    // Unlike getRowId, which refuses locally, this setter forwards to the inherited setRowId(int,
    // RowId).
    setRowId(parameterIndex(parameterName), x);
  }

  public void setSQLXML(String parameterName, SQLXML x)
    throws SQLException
  {
    setSQLXML(parameterIndex(parameterName), x);
  }

  public void setShort(String parameterName, short x)
    throws SQLException
  {
    setShort(parameterIndex(parameterName), x);
  }

  public void setString(String parameterName, String x)
    throws SQLException
  {
    setString(parameterIndex(parameterName), x);
  }

  public void setTimestamp(String parameterName, Timestamp x)
    throws SQLException
  {
    setTimestamp(parameterIndex(parameterName), x);
  }

  public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
    throws SQLException
  {
    setTimestamp(parameterIndex(parameterName), x, cal);
  }

  public void setTime(String parameterName, Time x)
    throws SQLException
  {
    setTime(parameterIndex(parameterName), x);
  }

  public void setTime(String parameterName, Time x, Calendar cal)
    throws SQLException
  {
    setTime(parameterIndex(parameterName), x, cal);
  }

  public void setURL(String parameterName, URL x)
    throws SQLException
  {
    // The URL object is forwarded, whereas getURL above reads URLs back as strings and parses them
    // on the client.
    setURL(parameterIndex(parameterName), x);
  }
}
