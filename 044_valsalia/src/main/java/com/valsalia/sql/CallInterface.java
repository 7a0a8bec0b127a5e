/*
 * Dispatches remote calls: each response overload takes an integer function code and an
 * ExpandableByteStream, reads that call's arguments with ProtocolUtil.readValueFrom, and calls the
 * matching method on a connection, statement or cached result set. Integers and booleans arrive
 * wrapped in int[] or boolean[], and mixed arguments arrive as an Object[]. A code that no case
 * handles is answered by returning, not throwing, the value of SQLState.SQLException with code
 * 393216. connect picks a ConnectionEntry from a ServerHandlePool, checks credentials against it
 * and opens the connection through SQLState.getConnection.
 */
package com.valsalia.sql;

import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.ProtocolUtil;
import com.valsalia.sql.server.ServerHandlePool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class CallInterface{
	/**
	 * Reads nothing from src and returns the inner-error value for every code f.
	 */
	public static Object response(int f,ExpandableByteStream src)throws SQLException{
		return SQLState.SQLException("Inner Error for call function "+f,393216);
	}
	/**
	 * The stream holds Object[]{url, Properties}; the entry is looked up by name first and then by
	 * port and database, and bl decides whether an entry with no host is accepted.
	 */
	public static Object connect(int f,ExpandableByteStream src,ServerHandlePool sf,boolean bl)throws SQLException{

		Object[]paras=(Object[])ProtocolUtil.readValueFrom(src);
		String url=(String)paras[0];
		Properties prop=(Properties)paras[1];
		// A null Properties gives a null subprotocol, so the method returns before prop is
		// dereferenced anywhere else.
		String sub=prop==null?null:prop.getProperty("hxtt.jdbc.subprotocol");
		if(sub==null){
			return SQLState.SQLException("No suitable remote access driver for "+url,393216);
		}
		final String queryString=prop.getProperty("hxtt.jdbc.url");
		ConnectionEntry c=sf.findByNameIgnoreCase(queryString);
		// The port comes from the subprotocol and is used both for the fallback lookup and for the
		// final getConnection call.
		final int remotePort=SQLState.getDriverOffsset(sub);
        // The fallback lookup runs only when the name lookup failed and the client sent a host; a
        // match rewrites host, port and url in prop so that the connection uses the entry's
        // address.
        if(c==null && prop.get("host")!=null){
            c=sf.findByPortAndHost(remotePort,prop.getProperty("hxtt.jdbc.databse"));
            if(c!=null){
                //store the right socket address
                prop.put("host",c.getInfo().host);
                // The port is stored as a string, so a port of 8029 becomes "8029" and stays
                // readable through getProperty.
                prop.put("port",""+c.getInfo().port);
                prop.put("hxtt.jdbc.url",c.getInfo().url);
            }
        }
        
        if(c!=null&&c.getInfo().host==null&&!bl){//a service without a host is refused unless bl is set
            c=null;
        }
        if(c==null){
        	return SQLState.SQLException("No suitable remote service for "+queryString,393216);
        }
        // Credentials are checked only when the entry names a user: the user name is compared
        // ignoring case and the password exactly. A missing client user fails equalsIgnoreCase,
        // and an entry with a null password skips the password check.
        if(c.getInfo().user!=null){
            if(!c.getInfo().user.equalsIgnoreCase((String)prop.get("user"))){
            	c=null;
            }else if(c.getInfo().password!=null&&!c.getInfo().password.equals((String)prop.get("password"))){
            	c=null;
            }
            if(c==null){
            	return SQLState.SQLException("Invalid user/password for "+queryString,393216);
            }
        }
        // A lockType on the service replaces whatever lockType the client sent.
        if(c.getInfo().properties!=null){//copy the service's lockType setting
            String str=c.getInfo().properties.getProperty("lockType");
            if(str!=null)prop.put("lockType",str);
        }

        return SQLState.getConnection(remotePort,url,prop);
	}
	/**
	 * Groups the connection codes: 4098 to 4100 handle warnings and lifecycle, 8193 to 8201 handle
	 * settings, 8208 to 8229 handle metadata, 8230 to 8233 handle savepoints and 65537 returns the
	 * warnings. A stream whose value has a different shape than a case's cast fails with
	 * ClassCastException.
	 */
	public static Object response(int f,ExpandableByteStream src,BaseConnection conn)throws SQLException{
        Object[]paras= null;
        int[]paras2=null;
		switch(f){
		//Connection
		case 4098:{
			conn.clearWarnings();
			return null;
		}
		case 4099:{
			conn.close();
			return null;
        }
        case 4100:{
        	return conn.isClosed()?Boolean.TRUE:Boolean.FALSE;
        }
        case 8193:{

            paras2=(int[])ProtocolUtil.readValueFrom(src);
            return conn.createStatement(paras2[0],paras2[1],paras2[2]);
        }
        case 8194:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
            String sql=(String)paras[0];
            // The stream holds Object[]{sql, int[3]}, and the three ints are passed in order after
            // the SQL.
            paras2=(int[])paras[1];
        	return conn.prepareStatement(sql,paras2[0],paras2[1],paras2[2]);
        }
        case 8195:{
            final boolean autoCommit=((boolean[])ProtocolUtil.readValueFrom(src))[0];
        	conn.setAutoCommit(autoCommit);
            return null;
        }
        case 8196:{
            String cat=(String)ProtocolUtil.readValueFrom(src);
        	conn.setCatalog(cat);
            return null;
        }
        case 8197:{
            int d=((int[])ProtocolUtil.readValueFrom(src))[0];
        	conn.setHoldability(d);
            return null;
        }
        case 8198:{
            boolean readOnly=((boolean[])ProtocolUtil.readValueFrom(src))[0];
        	conn.setReadOnly(readOnly);
            return null;
        }
        case 8199:{
            int i=((int[])ProtocolUtil.readValueFrom(src))[0];
        	conn.setTransactionIsolation(i);
            return null;
        }
        case 8200:{
            return conn.getDriverType();
        }
        case 8201:{
                return conn.getDriverName();
        }
        //DatabaseMetaData
        case 8208:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
            return conn.getTablesMetadata((String)paras[0],(String)paras[1],(String)paras[2],(String[])paras[3],(String)paras[4]);
        }
        case 8209:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
            return conn.getColumnsInfo((String)paras[0],(String)paras[1],(String)paras[2],(String)paras[3]);
        }
        case 8210:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
            return conn.getPrimaryKeys((String)paras[0],(String)paras[1],(String)paras[2],(String)paras[3]);
        }
        case 8211:{
        	return conn.getCatalogsMetadata();
        }
        case 8212:{
        	return conn.getSchemasMetadata();
        }
        case 8213:{
        	return conn.getTableTypes();
        }
        case 8214:{
        	return conn.getTypeInfoMetadata();
        }
        case 8215:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
            // Element 3 carries two booleans, which become the last two arguments.
            boolean[]s=(boolean[])paras[3];
        	return conn.getIndexInfoMetadata((String)paras[0],
            		(String)paras[1],(String)paras[2],s[0],s[1]);
        }
        case 8216:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getProceduresMetadata((String)paras[0],(String)paras[1],(String)paras[2]);
        }
        case 8217:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	// The int and boolean arguments each travel as a one-element array inside the
        	// Object[].
        	return conn.getBestRowIdentifier((String)paras[0],(String)paras[1],(String)paras[2],((int[])paras[3])[0],
                    ((boolean[])paras[4])[0]);
        }
        case 8224:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getProcedureColumns((String)paras[0],(String)paras[1],(String)paras[2]);
        }
        case 8225:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getAttributes((String)paras[0],(String)paras[1],(String)paras[2]);
        }
        case 8226:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getSuperTypes((String)paras[0],(String)paras[1],(String)paras[2]);
        }
        case 8227:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getUdtsMetadata((String)paras[0],(String)paras[1],(String)paras[2]);
        }
        case 8228:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getForeignKeys((String)paras[0],(String)paras[1],
                    (String)paras[2],(String)paras[3],
                    (String)paras[4],(String)paras[5]);
        }
        case 8229:{
            paras=(Object[])ProtocolUtil.readValueFrom(src);
        	return conn.getUniqueColumns((String)paras[0],(String)paras[1],
                    (String)paras[2],(int[])paras[3]);
        }
        case 8230:{
			SavepointImpl p=conn.createUnnamedSavepoint();
            // The savepoint id is wrapped in an int[] so the reply uses the same array shape as
            // the requests, for example Object[]{int[]{3}, "sp"}.
            return new Object[]{new int[]{p.getId()},p.getName()};
        }
        case 8231:{
			SavepointImpl p=conn.createNamedSavepoint((String)ProtocolUtil.readValueFrom(src));
            return new Object[]{new int[]{p.getId()},p.getName()};
        }
        case 8232:{
            // Only element 1, the name, is read, and element 0 of the Object[] is ignored; the
            // rollback case does the same.
            final String name1=(String)((Object[])ProtocolUtil.readValueFrom(src))[1];
			conn.releaseSavepointByName(name1);
            return null;
        }
        case 8233:{
            final String n=(String)((Object[])ProtocolUtil.readValueFrom(src))[1];
			conn.rollbackToSavepoint(n);
            return null;
        }
		case 65537:{
			return conn.getWarnings();
		}
		}
		return SQLState.SQLException("Inner Error for call connection function "+f,393216);
	}
	/**
	 * Statement codes: 16385 runs SQL, 16386 runs a prepared statement with parameters, 16387 sets
	 * escape processing and 12289 returns metadata. The last two execution cases depend on casts
	 * to subtypes.
	 */
	public static Object response(int f,ExpandableByteStream src,JdbcStatement st)throws SQLException{
        Object[]paras= null;
		switch(f){
		case 4098:{
			st.clearWarnings();
			return null;
		}
		case 4099:{
            st.close();
            return null;
        }
        case 16385:{
        	paras=(Object[])ProtocolUtil.readValueFrom(src);
        	int[]args=(int[])paras[0];
            // The stream holds Object[]{int[]{n}, sql}, and n is passed as the first argument.
            return st.executeInternalArray(args[0],(String)paras[1]);
		}
        case 16386:{
        	paras=(Object[])ProtocolUtil.readValueFrom(src);
        	int[]args=(int[])paras[0];
            // Only works when st is an HxttPreparedStatement; any other statement throws
            // ClassCastException, and the same holds for the PreparedStatement cast under 12289.
            return ((HxttPreparedStatement)st).executeWith(args[0],(Object[])paras[1]);
        }
		case 16387:{
			final boolean m=((boolean[])ProtocolUtil.readValueFrom(src))[0] ;
			st.setEscapeProcessing(m);
			return null;
		}
		case 12289:{
            return ((PreparedStatement)st).getMetaData();
		}

		case 65537:{
			return st.getWarnings();
		}
		}
		return SQLState.SQLException("Inner Error for call statement function "+f,393216);
	}
	/**
	 * Result-set codes: 20482 and 20483 return row values as Object arrays, 20484 to 20486 change
	 * rows, 20487 to 20489 report row state and 20496 to 20502 move or test the cursor.
	 */
	public static Object response(int f,ExpandableByteStream src,CachedResultSet rs)throws SQLException{
		switch(f){
		case 4098:{
			rs.clearWarnings();
			return null;
		}
		case 4099:{
            rs.close();
            return null;
        }
		case 20482:{
			return getCurrentRow(rs);
		}
		case 20483:{

            // The stream holds int[]{direction, fetchsize}.
            int[]args=(int[])ProtocolUtil.readValueFrom(src);
            return fetchRows(rs,args[0],args[1]);
		}
		case 20484:{
			rs.deleteRow();
			return null;
		}
		case 20485:{
            Object[]args=(Object[])ProtocolUtil.readValueFrom(src);
			// The boolean[] is passed with the Object[] of values, and both travel inside one
			// Object[].
			rs.updateRowFields((boolean[])args[0],(Object[])args[1]);
			return null;
		}
		case 20486:{
            Object[] args=(Object[])ProtocolUtil.readValueFrom(src);
			rs.insertRowFields(args);
			return null;
		}
		case 20487:{
			return rs.rowDeleted()?Boolean.TRUE:Boolean.FALSE;
		}
		case 20488:{
			return rs.rowInserted()?Boolean.TRUE:Boolean.FALSE;
		}
		case 20489:{
			return rs.rowUpdated()?Boolean.TRUE:Boolean.FALSE;
		}
		//move
		case 20496:{
            int[]x=(int[])ProtocolUtil.readValueFrom(src);
			return rs.absolute(x[0])?Boolean.TRUE:Boolean.FALSE;
		}
		case 20497:{
			// Boxed so that the row number, like the other results, returns as an Object.
			return new Integer(rs.getRow());
		}
		case 20498:{
			rs.beforeFirst();
			return null;
		}
		case 20499:{
			return rs.isLast()?Boolean.TRUE:Boolean.FALSE;
        }
        case 20500:{
        	return rs.isFirst()?Boolean.TRUE:Boolean.FALSE;
        } 
		case 20501:{
            return rs.isAfterLast()?Boolean.TRUE:Boolean.FALSE;
        }
		case 20502:{
			return rs.isBeforeFirst()?Boolean.TRUE:Boolean.FALSE;
		}
		case 65537:{
			return rs.getWarnings();
		}
		}
		return SQLState.SQLException("Inner Error for call resultSet function "+f,393216);
	}
    /**
     * Moves the cursor according to direction, then copies up to fetchsize rows, each as an
     * Object[] of getObject values. A negative size throws before the cursor moves.
     */
    private static Object[][]fetchRows(CachedResultSet rs,int direction,int fetchsize)throws SQLException{
        if(fetchsize<0){
            throw new SQLException("Invalid fetch size: "+fetchsize);
        }
        int cc=rs.getColumnCount();
        ArrayList rows=new ArrayList();
        boolean bl;
        // 1 means next(), a value above 1 skips forward that many rows, 0 reads the current row
        // without moving, and a negative value moves backward through relative().
        if(direction==1){
            bl=rs.next();
        }else if(direction>1){
            //step row by row with next() when the result set type is TYPE_FORWARD_ONLY
            if(rs.getType()==ResultSet.TYPE_FORWARD_ONLY){
                // With direction 3 this calls next() three times, and bl keeps only the result of
                // the last call.
                do{
                    bl=rs.next();
                }while(--direction>0);
            }else{
                bl=rs.relative(direction);
            }

        }else if(direction==0){
            // Assumes the cursor is already on a row.
            bl=true;
        }else{
            bl=rs.relative(direction);
        }
        int p=0;
        // With rows A, B, C, direction 1 and fetchsize 2: next() lands on A, A is read, next()
        // lands on B, B is read and p reaches 2. The cursor is left on B, so the next fetch with
        // direction 1 returns C. Fetchsize 0 returns an empty array after the cursor has moved.
        while(bl&&p<fetchsize){
            Object[]row=new Object[cc];
            for(int column=0;column<cc;column++){
                row[column]=rs.getObject(column+1);
            }
            rows.add(row);
            // next() is not called after the last wanted row, so the cursor stays on the last row
            // returned.
            if(++p>=fetchsize)bl=false;
            else bl=rs.next();
        }
        return (Object[][])rows.toArray(new Object[rows.size()][]);
    }
    /**
     * Copies JDBC columns 1 to cc into array slots 0 to cc-1 without moving the cursor.
     */
    private static Object[]getCurrentRow(CachedResultSet rs)throws SQLException{
        int cc=rs.getColumnCount();
        Object[] objects=new Object[cc];
        for(int p=0;p<cc;p++){
            objects[p]=rs.getObject(p+1);
        }
        return objects;
    }
}
