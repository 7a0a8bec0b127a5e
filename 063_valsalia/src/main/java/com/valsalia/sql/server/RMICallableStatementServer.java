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
    CallableStatement callableStatement;
    private int placeholderIndex = -19720829;
    private String parameterName;
    public RMICallableStatementServer(CallableStatement callablestatement)throws RemoteException
    {
        super(callablestatement);
        callableStatement = callablestatement;
    }
  
    public void unreferenced()
    {
        super.unreferenced();
    }

    public void registerOutParameter(int i, int j)throws RemoteException, SQLException
    {
      if (i == placeholderIndex) {
        callableStatement.registerOutParameter(parameterName, j);
      }
      else {
        callableStatement.registerOutParameter(i, j);
      }
    }

    public void registerOutParameter(int i, int j, int k)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex) {
        callableStatement.registerOutParameter(parameterName, j,k);
      }
      else {
        callableStatement.registerOutParameter(i, j, k);
      }
    }

    public boolean wasNull()throws RemoteException, SQLException
    {
        return callableStatement.wasNull();
    }

    public String getString(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getString(parameterName);
      else
        return callableStatement.getString(i);
    }

    public boolean getBoolean(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getBoolean(parameterName);
      else
        return callableStatement.getBoolean(i);
    }

    public byte getByte(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getByte(parameterName);
      else
        return callableStatement.getByte(i);
    }

    public short getShort(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
          return callableStatement.getShort(parameterName);
      else
        return callableStatement.getShort(i);
    }

    public int getInt(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getInt(parameterName);
      else
        return callableStatement.getInt(i);
    }

    public long getLong(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getLong(parameterName);
      else
        return callableStatement.getLong(i);
    }

    public float getFloat(int i)
        throws RemoteException, SQLException
    {
        if (i == placeholderIndex)
          return callableStatement.getFloat(parameterName);
        else
          return callableStatement.getFloat(i);
    }

    public double getDouble(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getDouble(parameterName);
      else
        return callableStatement.getDouble(i);
    }

    public BigDecimal getBigDecimal(int i, int j)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getBigDecimal(parameterName);
      else
        return callableStatement.getBigDecimal(i, j);
    }

    public byte[] getBytes(int i)throws RemoteException, SQLException
    {
        if (i == placeholderIndex)
          return callableStatement.getBytes(parameterName);
        else
          return callableStatement.getBytes(i);
    }

    public Date getDate(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getDate(parameterName);
      else
        return callableStatement.getDate(i);
    }

    public Time getTime(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getTime(parameterName);
      else
        return callableStatement.getTime(i);
    }

    public Timestamp getTimestamp(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getTimestamp(parameterName);
      else
        return callableStatement.getTimestamp(i);
    }

    public Object getObject(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getObject(parameterName);
      else
      return callableStatement.getObject(i);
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
        return callableStatement.getTimestamp(this.parameterName,calendar);
      else
        return callableStatement.getTimestamp(i,calendar);
    }

    public Date getDate(int i, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getDate(this.parameterName,calendar);
      else
        return callableStatement.getDate(i, calendar);
    }

    public Time getTime(int i, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getTime(this.parameterName,calendar);
      else
        return callableStatement.getTime(i,calendar);
    }

    public BigDecimal getBigDecimal(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getBigDecimal(this.parameterName);
      else
        return callableStatement.getBigDecimal(i);
    }

    public Array getArray(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getArray(this.parameterName);
      else
      return callableStatement.getArray(i);
    }

    public Clob getClob(int i)throws RemoteException, SQLException {
        if (i == placeholderIndex)
          return callableStatement.getClob(this.parameterName);
        else
      return callableStatement.getClob(i);
    }

    public Blob getBlob(int i)throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getBlob(this.parameterName);
      else
      return callableStatement.getBlob(i);
    }

    public Ref getRef(int i)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
        return callableStatement.getRef(this.parameterName);
      else
      return callableStatement.getRef(i);
    }

    public Object getObject(int i, Map map)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex)
      return callableStatement.getObject(this.parameterName,map);
    else
      return callableStatement.getObject(i, map);
    }

    public void registerOutParameter(int i, int j,String z)
        throws RemoteException, SQLException
    {
      if (i == placeholderIndex) {
        callableStatement.registerOutParameter(parameterName, j,z);
      }
      else {
        callableStatement.registerOutParameter(i, j, z);
      }

    }

    public URL getURL(int parameterIndex) throws RemoteException, SQLException {
        if (parameterIndex == placeholderIndex) return callableStatement.getURL(parameterName);
        else
            return callableStatement.getURL(parameterIndex);
    }
}
