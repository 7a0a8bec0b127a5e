/*
 * Serves as the server half of a remote callable statement, applying each call from the client to
 * a wrapped JDBC CallableStatement. Parameters addressed by name arrive in two steps:
 * findParameter stores the name and returns a fresh negative index. Every index-taking method
 * declared here compares its argument with the latest such index, calling the JDBC overload that
 * takes the stored name on a match and the index overload otherwise. The two fields involved are
 * shared by all calls on the instance, so only the most recent lookup stays valid, and it must be
 * used before the next lookup.
 */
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
    /**
     * The same object passed to the superclass, kept with its CallableStatement type so the
     * OUT-parameter methods can be called without a cast.
     */
    CallableStatement callableStatement;
    /**
     * Only ever decremented, so its current value is the index standing for parameterName. It
     * starts far below zero so it does not coincide with a 1-based JDBC position.
     */
    private int placeholderIndex = -19720829;
    /**
     * Name from the latest findParameter call; each lookup overwrites it, and older names are not
     * kept.
     */
    private String parameterName;
    public RMICallableStatementServer(CallableStatement callablestatement)throws RemoteException
    {
        super(callablestatement);
        callableStatement = callablestatement;
    }
  
    /**
     * Adds nothing to the superclass's handling when RMI finds that no client still references
     * this object.
     */
    public void unreferenced()
    {
        super.unreferenced();
    }

    /**
     * Example: after findParameter("total") returns -19720830, registerOutParameter(-19720830,
     * Types.INTEGER) registers "total" by name, while registerOutParameter(2, Types.INTEGER)
     * registers position 2.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex) {
        callableStatement.registerOutParameter(parameterName, sqlType);
      }
      else {
        callableStatement.registerOutParameter(parameterIndex, sqlType);
      }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex) {
        callableStatement.registerOutParameter(parameterName, sqlType,scale);
      }
      else {
        callableStatement.registerOutParameter(parameterIndex, sqlType, scale);
      }
    }

    /**
     * No placeholder check is needed: the answer concerns the last read on the wrapped statement,
     * whether it went by name or by index.
     */
    public boolean wasNull()throws RemoteException, SQLException
    {
        return callableStatement.wasNull();
    }

    /**
     * Every getter repeats this branch. It compares against the current placeholder only, so an
     * index returned by an earlier lookup falls through to the positional overload.
     */
    public String getString(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getString(parameterName);
      else
        return callableStatement.getString(parameterIndex);
    }

    public boolean getBoolean(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getBoolean(parameterName);
      else
        return callableStatement.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getByte(parameterName);
      else
        return callableStatement.getByte(parameterIndex);
    }

    public short getShort(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
          return callableStatement.getShort(parameterName);
      else
        return callableStatement.getShort(parameterIndex);
    }

    public int getInt(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getInt(parameterName);
      else
        return callableStatement.getInt(parameterIndex);
    }

    /**
     * Same routing as getInt; the value returned for SQL NULL is whatever the wrapped driver
     * gives.
     */
    public long getLong(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getLong(parameterName);
      else
        return callableStatement.getLong(parameterIndex);
    }

    public float getFloat(int parameterIndex)
        throws RemoteException, SQLException
    {
        if (parameterIndex == placeholderIndex)
          return callableStatement.getFloat(parameterName);
        else
          return callableStatement.getFloat(parameterIndex);
    }

    public double getDouble(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getDouble(parameterName);
      else
        return callableStatement.getDouble(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getBigDecimal(parameterName);
      else
        return callableStatement.getBigDecimal(parameterIndex, scale);
    }

    public byte[] getBytes(int parameterIndex)throws RemoteException, SQLException
    {
        if (parameterIndex == placeholderIndex)
          return callableStatement.getBytes(parameterName);
        else
          return callableStatement.getBytes(parameterIndex);
    }

    public Date getDate(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getDate(parameterName);
      else
        return callableStatement.getDate(parameterIndex);
    }

    public Time getTime(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getTime(parameterName);
      else
        return callableStatement.getTime(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getTimestamp(parameterName);
      else
        return callableStatement.getTimestamp(parameterIndex);
    }

    public Object getObject(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getObject(parameterName);
      else
      return callableStatement.getObject(parameterIndex);
    }

    /**
     * Overwrites the remembered name and moves the placeholder one lower on every call, even for a
     * name already seen. Example: looking up "x" twice returns -19720830 and then -19720831, and
     * after the second call only -19720831 maps to "x".
     */
    public int findParameter(String alias_name)throws RemoteException, SQLException
    {
        // return a unique placeholder value index
        parameterName =alias_name;
        // Pre-decrement, so the returned value equals the updated field that the other methods
        // compare against.
        return --placeholderIndex;
    }

    /**
     * The calendar goes to whichever JDBC overload is chosen, so zone handling is the same for
     * reads by name and by index.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getTimestamp(this.parameterName,calendar);
      else
        return callableStatement.getTimestamp(parameterIndex,calendar);
    }

    public Date getDate(int parameterIndex, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getDate(this.parameterName,calendar);
      else
        return callableStatement.getDate(parameterIndex, calendar);
    }

    public Time getTime(int parameterIndex, Calendar calendar)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getTime(this.parameterName,calendar);
      else
        return callableStatement.getTime(parameterIndex,calendar);
    }

    /**
     * Routing for the scale-less form; both branches leave the scale to the driver.
     */
    public BigDecimal getBigDecimal(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getBigDecimal(this.parameterName);
      else
        return callableStatement.getBigDecimal(parameterIndex);
    }

    public Array getArray(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getArray(this.parameterName);
      else
      return callableStatement.getArray(parameterIndex);
    }

    public Clob getClob(int parameterIndex)throws RemoteException, SQLException {
        if (parameterIndex == placeholderIndex)
          return callableStatement.getClob(this.parameterName);
        else
      return callableStatement.getClob(parameterIndex);
    }

    public Blob getBlob(int parameterIndex)throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getBlob(this.parameterName);
      else
      return callableStatement.getBlob(parameterIndex);
    }

    public Ref getRef(int parameterIndex)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
        return callableStatement.getRef(this.parameterName);
      else
      return callableStatement.getRef(parameterIndex);
    }

    /**
     * The type map goes unchanged to the name-based or index-based overload.
     */
    public Object getObject(int parameterIndex, Map map)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex)
      return callableStatement.getObject(this.parameterName,map);
    else
      return callableStatement.getObject(parameterIndex, map);
    }

    /**
     * Same routing as the other registerOutParameter forms, with the SQL type name passed on.
     */
    public void registerOutParameter(int parameterIndex, int sqlType,String typeName)
        throws RemoteException, SQLException
    {
      if (parameterIndex == placeholderIndex) {
        callableStatement.registerOutParameter(parameterName, sqlType,typeName);
      }
      else {
        callableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
      }

    }

    /**
     * A match calls the JDBC 3 name-based getURL; otherwise the index goes to the driver
     * unchanged.
     */
    public URL getURL(int parameterIndex) throws RemoteException, SQLException {
        if (parameterIndex == placeholderIndex) return callableStatement.getURL(parameterName);
        else
            return callableStatement.getURL(parameterIndex);
    }
}
