/*
 * Exposes a CallableStatement over RMI, adding output-parameter registration and getters on top of
 * the prepared-statement server it extends. Parameters are identified by an int. Values below
 * namedParamBase pass straight through as positional indexes. Values at or above it are ids handed
 * out by findParameter; they are turned back into parameter names through paramMap before the
 * named JDBC overload is called. When RMI reports that no remote references remain, the statement
 * is closed.
 */
package com.valsalia.sql.server;

import com.dorlafen.global.EncodingMap;

import java.io.Reader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RMICallableStatementServer extends RMIPreparedStatementServer implements com.valsalia.sql.remote.RemoteCallableStatement, Unreferenced
{
    /**
     * This is the same object given to the superclass, kept here typed as CallableStatement for
     * the methods only callable statements have.
     */
    CallableStatement statement;

    public RMICallableStatementServer(CallableStatement callableStatement) throws RemoteException
    {
        super(callableStatement);
        this.statement = callableStatement;
    }

    /**
     * RMI calls this once no client holds a reference. The statement is closed, any SQLException
     * from close is ignored, and then a garbage collection is requested.
     */
    public void unreferenced()
    {
        try
        {
            statement.close();
        }
        catch(SQLException e)
        {
            // the client is gone; nothing to report to
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Every method below routes the same way. An id from findParameter is looked up in paramMap
     * under its decimal string, for example "80298029", to get the name for the named overload. An
     * ordinary index goes to the positional overload. An id that was never issued yields a null
     * name.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) statement.registerOutParameter((String)paramMap.get(parameterIndex+""),sqlType);
        else  statement.registerOutParameter(parameterIndex,sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) statement.registerOutParameter((String)paramMap.get(parameterIndex+""), sqlType, scale);
        else  statement.registerOutParameter(parameterIndex, sqlType, scale);
    }

    /**
     * Reports on the last value read through either path, since both read from the same statement.
     */
    public boolean wasNull() throws RemoteException,SQLException
    {
        return statement.wasNull();
    }

    /**
     * The String, number, byte, date and time getters all apply the id-or-index routing without
     * changing the value read.
     */
    public String getString(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getString((String)paramMap.get(parameterIndex+""));
        else  return statement.getString(parameterIndex);
    }

    public boolean getBoolean(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getBoolean((String)paramMap.get(parameterIndex+""));
        else  return statement.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getByte((String)paramMap.get(parameterIndex+""));
        else  return statement.getByte(parameterIndex);
    }

    public short getShort(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getShort((String)paramMap.get(parameterIndex+""));
        else  return statement.getShort(parameterIndex);
    }

    public int getInt(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getInt((String)paramMap.get(parameterIndex+""));
        else  return statement.getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getLong((String)paramMap.get(parameterIndex+""));
        else  return statement.getLong(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getFloat((String)paramMap.get(parameterIndex+""));
        else  return statement.getFloat(parameterIndex);
    }

    public double getDouble(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getDouble((String)paramMap.get(parameterIndex+""));
        else  return statement.getDouble(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getBigDecimal((String)paramMap.get(parameterIndex+""));
        else  return statement.getBigDecimal(parameterIndex,scale);
    }

    public byte[] getBytes(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getBytes((String)paramMap.get(parameterIndex+""));
        else  return statement.getBytes(parameterIndex);
    }

    public java.sql.Date getDate(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getDate((String)paramMap.get(parameterIndex+""));
        else  return statement.getDate(parameterIndex);
    }

    public java.sql.Time getTime(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getTime((String)paramMap.get(parameterIndex+""));
        else  return statement.getTime(parameterIndex);
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getTimestamp((String)paramMap.get(parameterIndex+""));
        else  return statement.getTimestamp(parameterIndex);
    }

    /**
     * The value comes back as the statement returns it; no conversion is done here.
     */
    public Object getObject(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getObject((String)paramMap.get(parameterIndex+""));
        else  return statement.getObject(parameterIndex);
    }

    /**
     * Named-parameter ids start here, far above ordinary positional indexes, so one int can carry
     * either kind.
     */
    private static final int namedParamBase = 80298029;
    /**
     * Because the counter is static, ids keep rising across all instances in the JVM and do not
     * restart for each statement.
     */
    private static int nextNamedParam = namedParamBase;
    /**
     * Gives each name one stable id. The first call for a name stores name to Integer id and id
     * string to name; later calls return the stored id. For example, the first name gets 80298029,
     * a second distinct name gets 80298030, and asking for the first name again returns 80298029.
     */
    public int findParameter(String name_) throws RemoteException,SQLException
    {
        Object o=paramMap.get(name_);
        if(o==null)
        {
            int id=nextNamedParam++;
            paramMap.put(name_,new Integer(id));
            paramMap.put(id+"",name_);
            return id;
        }
        else
        {
            return((Number)o).intValue();
        }
    }
    /**
     * One map holds both directions: name to Integer id, and id string to name. The getters use
     * only the id-string keys.
     */
    private EncodingMap paramMap=new EncodingMap(30,true);

    /**
     * The Calendar variants route the same way and pass the calendar through unchanged on both
     * paths.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getTimestamp((String)paramMap.get(parameterIndex+""),calendar);
        else  return statement.getTimestamp(parameterIndex,calendar);
    }

    public Date getDate(int parameterIndex, Calendar calendar) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getDate((String)paramMap.get(parameterIndex+""),calendar);
        else  return statement.getDate(parameterIndex,calendar);
    }

    public Time getTime(int parameterIndex, Calendar calendar) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getTime((String)paramMap.get(parameterIndex+""),calendar);
        else  return statement.getTime(parameterIndex,calendar);
    }

    /**
     * This single-argument form has no scale, so both paths use the one-argument getBigDecimal
     * overloads.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getBigDecimal((String)paramMap.get(parameterIndex+""));
        else  return statement.getBigDecimal(parameterIndex);
    }

    /**
     * Array, Clob, Blob and Ref values are returned as the statement produces them, through the
     * same routing.
     */
    public java.sql.Array getArray(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getArray((String)paramMap.get(parameterIndex+""));
        else  return statement.getArray(parameterIndex);
    }

    public java.sql.Clob getClob(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getClob((String)paramMap.get(parameterIndex+""));
        else  return statement.getClob(parameterIndex);
    }

    public java.sql.Blob getBlob(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getBlob((String)paramMap.get(parameterIndex+""));
        else  return statement.getBlob(parameterIndex);
    }

    public java.sql.Ref getRef(int parameterIndex) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getRef((String)paramMap.get(parameterIndex+""));
        else  return statement.getRef(parameterIndex);
    }

    /**
     * The type map is passed through unchanged on both paths.
     */
    public Object getObject(int parameterIndex, java.util.Map map_) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase) return statement.getObject((String)paramMap.get(parameterIndex+""),map_);
        else  return statement.getObject(parameterIndex,map_);
    }


    /**
     * typeName is forwarded on both paths, so named and positional registration take the same
     * arguments.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException,SQLException
    {
        if(parameterIndex>=namedParamBase)  statement.registerOutParameter((String)paramMap.get(parameterIndex+""),   sqlType,  typeName);
        else statement.registerOutParameter(parameterIndex ,   sqlType,  typeName);
    }

	/**
	 * Despite its name, the name parameter is an int index or id and is routed like the others.
	 */
	public java.net.URL getURL(int name) throws RemoteException, SQLException{
		if(name>=namedParamBase) 
			return statement.getURL((String)paramMap.get(name+""));
		else  return statement.getURL(name);
	}
	
	/**
	 * For an id the method returns early, so the final line handles only positional indexes; the
	 * methods below follow the same shape.
	 */
	public RowId getRowId(int parameterIndex) throws RemoteException, SQLException{
		if(parameterIndex>=namedParamBase) return statement.getRowId((String)paramMap.get(parameterIndex+""));
		return statement.getRowId(parameterIndex);

	}
	
	public NClob getNClob(int parameterIndex) throws RemoteException, SQLException{
		if(parameterIndex>=namedParamBase) return statement.getNClob((String)paramMap.get(parameterIndex+""));
		return statement.getNClob(parameterIndex);

	}
	
	public String getNString(int parameterIndex) throws RemoteException, SQLException{
		if(parameterIndex>=namedParamBase) return statement.getNString((String)paramMap.get(parameterIndex+""));
		return statement.getNString(parameterIndex);
	}
	
	public Reader getNCharacterStream(int parameterIndex) throws RemoteException, SQLException{
		if(parameterIndex>=namedParamBase) return statement.getNCharacterStream((String)paramMap.get(parameterIndex+""));
		return statement.getNCharacterStream(parameterIndex);
	}
	
	public Reader getCharacterStream(int parameterIndex) throws  RemoteException,SQLException{
		if(parameterIndex>=namedParamBase) return statement.getCharacterStream((String)paramMap.get(parameterIndex+""));
		return statement.getCharacterStream(parameterIndex);
	}

    /**
     * The Class-typed getObject routes the same way and returns whatever conversion the statement
     * performs for that type.
     */
    public Object getObject(int parameterIndex, Class type) throws RemoteException, SQLException {

        if(parameterIndex>=namedParamBase) return statement.getObject((String)paramMap.get(parameterIndex+""), type);
        return statement.getObject(parameterIndex, type);
    }
}
