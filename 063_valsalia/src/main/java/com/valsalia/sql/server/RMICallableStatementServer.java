package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;

import java.math.BigDecimal;
import java.net.URL;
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
import java.util.Map;

public class RMICallableStatementServer extends RMIPreparedStatementServer
                              implements RemoteCallableStatement, Unreferenced
{
    CallableStatement statement2;
    private int placeholderIndex = -19720829;
    private String parameterName;
    public RMICallableStatementServer(CallableStatement callablestatement)throws RemoteException
    {
        super(callablestatement);
        statement2 = callablestatement;
    }
  
    public void unreferenced()
    {
        super.unreferenced();
    }

    public void registerOutParameter(int i, int j)throws RemoteException, SQLException
    {
      if (i == placeholderIndex) {
        statement2.registerOutParameter(parameterName, j);
      }
      else {
        statement2.registerOutParameter(i, j);
      }
    }

    public void registerOutParameter(int i, int j, int k)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex) {
        statement2.registerOutParameter(parameterName, j,k);
      }
      else {
        statement2.registerOutParameter(i, j, k);
      }
    }

    public boolean wasNull()throws RemoteException, SQLException
    {
        return statement2.wasNull();
    }

    public String getString(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getString(parameterName);
      else
        return statement2.getString(i);
    }

    public boolean getBoolean(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getBoolean(parameterName);
      else
        return statement2.getBoolean(i);
    }

    public byte getByte(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getByte(parameterName);
      else
        return statement2.getByte(i);
    }

    public short getShort(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
          return statement2.getShort(parameterName);
      else
        return statement2.getShort(i);
    }

    public int getInt(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getInt(parameterName);
      else
        return statement2.getInt(i);
    }

    public long getLong(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getLong(parameterName);
      else
        return statement2.getLong(i);
    }

    public float getFloat(int i)
        throws RemoteException, SQLException
    {
        if (i == placeholderIndex)
          return statement2.getFloat(parameterName);
        else
          return statement2.getFloat(i);
    }

    public double getDouble(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getDouble(parameterName);
      else
        return statement2.getDouble(i);
    }

    public BigDecimal getBigDecimal(int i, int j)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getBigDecimal(parameterName);
      else
        return statement2.getBigDecimal(i, j);
    }

    public byte[] getBytes(int i)throws RemoteException, SQLException
    {
        if (i == placeholderIndex)
          return statement2.getBytes(parameterName);
        else
          return statement2.getBytes(i);
    }

    public Date getDate(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getDate(parameterName);
      else
        return statement2.getDate(i);
    }

    public Time getTime(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getTime(parameterName);
      else
        return statement2.getTime(i);
    }

    public Timestamp getTimestamp(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getTimestamp(parameterName);
      else
        return statement2.getTimestamp(i);
    }

    public Object getObject(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getObject(parameterName);
      else
      return statement2.getObject(i);
    }

    public int findParameter(String alias_name)throws RemoteException, SQLException
    {
        // return a unique placeholder value index
        parameterName =alias_name;
        return --placeholderIndex;
    }

    public Timestamp getTimestamp(int i, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getTimestamp(this.parameterName,calendar);
      else
        return statement2.getTimestamp(i,calendar);
    }

    public Date getDate(int i, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getDate(this.parameterName,calendar);
      else
        return statement2.getDate(i, calendar);
    }

    public Time getTime(int i, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getTime(this.parameterName,calendar);
      else
        return statement2.getTime(i,calendar);
    }

    public BigDecimal getBigDecimal(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getBigDecimal(this.parameterName);
      else
        return statement2.getBigDecimal(i);
    }

    public Array getArray(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getArray(this.parameterName);
      else
      return statement2.getArray(i);
    }

    public Clob getClob(int i)throws RemoteException, SQLException {
        if (i == placeholderIndex)
          return statement2.getClob(this.parameterName);
        else
      return statement2.getClob(i);
    }

    public Blob getBlob(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getBlob(this.parameterName);
      else
      return statement2.getBlob(i);
    }

    public Ref getRef(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return statement2.getRef(this.parameterName);
      else
      return statement2.getRef(i);
    }

    public Object getObject(int i, Map map)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
      return statement2.getObject(this.parameterName,map);
    else
      return statement2.getObject(i, map);
    }

    public void registerOutParameter(int i, int j,String z)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex) {
        statement2.registerOutParameter(parameterName, j,z);
      }
      else {
        statement2.registerOutParameter(i, j, z);
      }

    }

    public URL getURL(int parameterIndex) throws RemoteException, SQLException {
        if (parameterIndex == placeholderIndex) return statement2.getURL(parameterName);
        else
            return statement2.getURL(parameterIndex);
    }
}
