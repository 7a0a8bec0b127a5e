/*
 * Exposes a JDBC CallableStatement to RMI clients, adding output-parameter registration and
 * retrieval on top of the prepared-statement server it extends. The remote methods take only int
 * indexes, so a client first calls findParameter to turn a parameter name into a synthetic id at
 * or above FIRST_PARAMETER_ID. Every register and get method then resolves such an id back to the
 * name through parameterMap and calls the named JDBC overload, while smaller indexes pass through
 * as positions. Ids come from a static counter shared by every instance, but each instance keeps
 * its own name map, so an id resolves only on the statement that issued it. When RMI reports no
 * remaining clients, the statement is closed.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ObjectMap;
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

public class RMICallableStatementServer extends RMIPreparedStatementServer implements RemoteCallableStatement, Unreferenced
{
	/**
	 * The same statement passed to the superclass, held here with its CallableStatement type so
	 * the out-parameter and named-parameter calls can be made on it.
	 */
	CallableStatement callableStatement;
	
	public RMICallableStatementServer(CallableStatement sta) throws RemoteException
	{
		super(sta);
		callableStatement = sta;
	}

	/**
	 * The RMI runtime calls this once no client holds a reference. It closes the wrapped
	 * statement and asks for a garbage collection.
	 */
	public void unreferenced()
	{
		try {
			callableStatement.close();
		} catch (SQLException e) {
			// The statement may already be closed; nothing more to release.
		}
		// Requested even when close threw, because the exception is swallowed just above.
		Runtime.getRuntime().gc();
	}
	
	/**
	* Parameter index multiplexing used : (1)index number of parameter. (2)parameterName . 
	*/
	private static final int		FIRST_PARAMETER_ID	= 80298029;

	/**
	 * Static, so the counter runs on across every statement server in this JVM and ids are never
	 * reused: the first name resolved anywhere gets 80298029, the next 80298030, and so on,
	 * whichever statement asks.
	 */
	private static int				nextParameterId	= FIRST_PARAMETER_ID;

	/**
	 * Holds two kinds of entry for each resolved name: the name mapped to its Integer id, and the
	 * id's decimal string mapped back to the name. Both kinds share this one map, and only
	 * findParameter adds to it.
	 */
	private ObjectMap	parameterMap	= new ObjectMap(30,true);

	///////////////////////////// Callable Statement Begin //////////////////////////

	public void registerOutParameter(int parameterIndex, int sqlType) throws RemoteException, SQLException 
	{		
		// An index at or above the first id findParameter hands out is treated as a name id: its decimal
		// string is looked up in parameterMap and the name found is passed on. A smaller index
		// goes straight through as a JDBC position. The same test is repeated in every getter
		// below.
		if (parameterIndex >= FIRST_PARAMETER_ID){
			callableStatement.registerOutParameter( (String)parameterMap.get(parameterIndex+""), sqlType);
		}else{
			callableStatement.registerOutParameter(parameterIndex, sqlType);
		}
	}
	
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			callableStatement.registerOutParameter ( (String)parameterMap.get(parameterIndex+""), sqlType, scale);
		}else{
			callableStatement.registerOutParameter ( parameterIndex, sqlType, scale);
		}
	}

	/**
	 * Reports on whichever value was read last by any getter here, positional or named, so the
	 * client must call it right after that getter.
	 */
	public boolean wasNull() throws RemoteException, SQLException 
	{
		return callableStatement.wasNull();
	}

	public String getString(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getString ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getString (parameterIndex);
		}
	}

	public boolean getBoolean(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getBoolean ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getBoolean ( parameterIndex );
		}
	}

	public byte getByte(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getByte ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getByte ( parameterIndex );
		}
	}

	public short getShort(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getShort ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getShort ( parameterIndex );
		}
	}
	
	public int getInt(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getInt ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getInt ( parameterIndex );
		}
	}

	public long getLong(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getLong ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getLong ( parameterIndex );
		}
	}

	public float getFloat(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getFloat ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getFloat ( parameterIndex );
		}
	}

	public double getDouble(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getDouble ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getDouble ( parameterIndex );
		}
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getBigDecimal ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getBigDecimal ( parameterIndex, scale );
		}
	}

	public byte[] getBytes(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getBytes ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getBytes ( parameterIndex );
		}
	}

	public Date getDate(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getDate ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getDate ( parameterIndex );
		}
	}

	public Time getTime(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getTime ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getTime ( parameterIndex );
		}
	}

	public Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getTimestamp ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getTimestamp ( parameterIndex );
		}
	}

	/**
	 * Example of the split: getObject(2) reads position 2, while getObject(80298029) first looks
	 * up the key "80298029" to get the name, then reads that named parameter.
	 */
	public Object getObject(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getObject ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getObject ( parameterIndex );
		}
	}

	/**
	* find a parameter ID according to its name.
	*/
	public int findParameter(String strName) throws RemoteException, SQLException 
	{		
		// The name itself is the key; on a hit the value is the Integer stored when the name was
		// first seen.
		Object nID = parameterMap.get(strName);
		
		int id;
		if (nID==null){
			// A new name takes the next global id and advances the counter. Calling again with the
			// same name finds the stored entry, so "rate" gives 80298029 both times, while a later
			// "amount" gets 80298030.
			id = nextParameterId++;
			parameterMap.put(strName,new Integer(id));
			// Reverse entry keyed by the id's decimal string, which the getters look up. For id
			// 80298029 the key is "80298029".
			parameterMap.put(id+"",strName);
		}else{
			// Read through Number rather than Integer, so any numeric value stored under the name
			// is accepted.
			id	= ( (Number)nID ). intValue();
		}
		
		return id;
		
	}

	/**
	 * The Calendar overloads use the same id split, and the Calendar goes unchanged to whichever
	 * JDBC overload is chosen.
	 */
	public Timestamp getTimestamp(int parameterIndex,Calendar cal) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getTimestamp( (String)parameterMap.get(parameterIndex+""), cal );
		}else{	
			return callableStatement.getTimestamp( parameterIndex, cal);
		}
	}
	
	public Date getDate(int parameterIndex,Calendar cal) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getDate( (String)parameterMap.get(parameterIndex+""), cal );
		}else{	
			return callableStatement.getDate( parameterIndex, cal);
		}
	}
	
	public Time getTime(int parameterIndex,Calendar cal) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getTime( (String)parameterMap.get(parameterIndex+""), cal );
		}else{	
			return callableStatement.getTime( parameterIndex, cal);
		}
	}
	
	public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getBigDecimal ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getBigDecimal ( parameterIndex );
		}
	}
	
	public Array getArray(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getArray ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getArray ( parameterIndex );
		}
	}
	
	public Clob getClob(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getClob ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getClob ( parameterIndex );
		}
	}
	
	public Blob getBlob(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getBlob ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getBlob( parameterIndex );
		}
	}

	public Ref getRef(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getRef ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getRef ( parameterIndex );
		}
	}
	
	/**
	 * The type map is handed unchanged to the JDBC call in both branches.
	 */
	public Object getObject(int parameterIndex,java.util.Map map) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getObject ( (String)parameterMap.get(parameterIndex+""), map );
		}else{
			return callableStatement.getObject ( parameterIndex, map );
		}
	}
	
	/**
	 * Third registration form, for user-named SQL types; the type name is forwarded as given, with
	 * the same id resolution as the other two forms.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType,String typeName) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			callableStatement.registerOutParameter ( (String)parameterMap.get(parameterIndex+""), sqlType,typeName);
		}else{
			callableStatement.registerOutParameter ( parameterIndex, sqlType,typeName );
		}
	}
	
	/**
	 * A name id from another statement's findParameter is not in this instance's map, so use only
	 * ids this statement returned.
	 */
	public URL getURL(int parameterIndex) throws RemoteException, SQLException 
	{
		if (parameterIndex >= FIRST_PARAMETER_ID){
			return callableStatement.getURL ( (String)parameterMap.get(parameterIndex+"") );
		}else{
			return callableStatement.getURL ( parameterIndex );
		}
	}
	
	////////////////////////////// Callable Statement End ///////////////////////////
}
