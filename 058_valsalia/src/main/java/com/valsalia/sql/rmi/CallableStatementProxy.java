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

/**
 * Client-side adapter that presents a RemoteCallableStatement as a java.sql.CallableStatement.
 * Input parameters and execution go through the inherited prepared-statement client, and this
 * class adds the out-parameter calls.
 */
public class CallableStatementProxy
  extends RemotePreparedStatementClient
  implements CallableStatement
{
  /**
   * The same object passed to super, kept under its narrower type so the out-parameter methods can
   * be called without a cast.
   */
  private RemoteCallableStatement delegate;
  
  public CallableStatementProxy(RemoteCallableStatement dc)
  {
    super(dc);
    this.delegate = dc;
  }
  
  public Array getArray(int parameterIndex)
    throws SQLException
  {
    // SQLExceptions raised on the server pass through unchanged, because only RemoteException is
    // caught. A transport failure becomes a plain SQLException carrying only the message, with no
    // SQLState, vendor code or cause. Every method below follows this pattern.
    try
    {
      return this.delegate.getArray(parameterIndex);
    }
    catch (RemoteException e)
    {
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
   * scale is the number of digits after the decimal point in the returned value.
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
   * The Calendar gives the time zone used to build the value when the database stores none. It is
   * serialized for the call, so any change the server makes to it is not seen by the caller.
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
      return this.delegate.getObject(parameterIndex);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  /**
   * map sends SQL type names to Java classes for custom mapping. It crosses RMI by serialization,
   * so the map and its contents must be serializable.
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
  
  /**
   * Each OUT parameter must be registered before the statement executes. sqlType is a
   * java.sql.Types code that decides which getter applies.
   */
  public void registerOutParameter(int parameterIndex, int sqlType)
    throws SQLException
  {
    try
    {
      this.delegate.registerOutParameter(parameterIndex, sqlType);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  /**
   * scale is the number of digits after the decimal point for DECIMAL and NUMERIC out parameters.
   */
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
  
  /**
   * typeName is the fully qualified SQL name, used for user-defined and REF types.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
    throws SQLException
  {
    try
    {
      this.delegate.registerOutParameter(parameterIndex, sqlType, typeName);
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
  
  /**
   * Refers to the last out parameter read, so call it right after that getter; any other get in
   * between replaces the state on the server. Primitive getters return 0 or false for SQL NULL, so
   * this is the only way to tell the two apart.
   */
  public boolean wasNull()
    throws SQLException
  {
    try
    {
      return this.delegate.wasNull();
    }
    catch (RemoteException e)
    {
      throw new SQLException(e.getMessage());
    }
  }
}
