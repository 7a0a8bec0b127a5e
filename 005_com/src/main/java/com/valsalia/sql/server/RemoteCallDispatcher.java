/*
 * Serves remote JDBC calls: it opens a driver connection for a client after checking the target
 * service, and it runs numbered operations on statements and result sets. Each entry point returns
 * an SQLException object instead of throwing it when a request is refused or fails a check, so
 * callers must test the type of the returned value. The payload is decoded with ValueCodec, and
 * its expected shape depends on the function code. fetchRows and fetchRow turn result-set rows
 * into plain Object arrays that can be sent back.
 */
package com.valsalia.sql.server;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.StoredProcedureStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RemoteCallDispatcher {

	/**
	 * Used for a target with no handler; the payload is ignored and only the code goes into the
	 * message of the returned, not thrown, exception.
	 */
	public static Object functionError( int f_code, ByteBuilder payload ) throws SQLException {
		return SqlErrors.createSqlException ( "Inner Error for call function " + f_code, 393216 ) ;
    }

	/**
	 * Resolves which registered pool the request names, checks that the pool may be used and that
	 * the credentials match, then connects through the driver chosen by the subprotocol; every
	 * refusal comes back as a returned SQLException.
	 */
	public static Object openRemoteConnection( int f_code, ByteBuilder payload, ServiceHost owner, boolean monitioring )
    throws SQLException {
        // payload中先有主url和属性
		final Object[] args = (Object[])ValueCodec.readValue(payload);
    	// The payload decodes to a two-element array: args[0] is the url handed unchanged to the
    	// driver and args[1] the properties, which are rewritten below before they are forwarded.
    	String url = (String)args[0];
    	Properties properties = (Properties)args[1];
        String subprotocol = null;
        // With null properties the subprotocol stays null and the call ends in the no-driver error
        // at the bottom.
        if ( properties != null ) {
        	subprotocol = properties.getProperty("hxtt.jdbc.subprotocol");
        }
        if ( subprotocol != null ) {
        	String hxttUrl = properties.getProperty("hxtt.jdbc.url");
            // The lookup first uses the url property as a display name; the driver index found
            // from the subprotocol is used both for the fallback lookup and for the final connect.
            ConnectionPool pool = owner.findByDisplayName( hxttUrl ) ;
    		final int index = JdbcDrivers.findDriverIndex(subprotocol);
            // The fallback by driver index and database name runs only when the client also sent a
            // host property.
            if ( pool == null  &&  properties.getProperty("host")!=null ) {
            	final String database = properties.getProperty("hxtt.jdbc.databse");
		        pool = owner.findByCodeAndName( index, database ) ;
    	        if ( pool != null ) {
    	            try{
        	            if ( pool.isActive() ) {
        	            	// Only an active pool redirects the client's host, port and url to its
        	            	// own configured values; an inactive one is still used for the checks
        	            	// below.
        	            	properties.put("host", pool.getConfig().host);
        	            	properties.put("port", pool.getConfig().port);
        	            	properties.put("hxtt.jdbc.url", pool.getConfig().baseUrl);
        	            }
    	            }catch(SQLException e){
    	            	// isActive failures are handed back as the reply rather than propagated.
    	            	return e;
    	            }
    	        }
            }
            if ( pool == null ) {
                return SqlErrors.createSqlException ( "No suitable remote service for "+hxttUrl, 393216 );
            }else{
	            // A pool with a configured host must already be running, while a pool without one
	            // is embedded and is only reachable when the monitoring flag is set.
	            if ( pool.getConfig().host != null ) {
	            	try{
                		if ( !pool.isActive() ) {
	                		return SqlErrors.createSqlException ( "Remote service for "+hxttUrl+" hasn't been started. You should click Start Server button or use Auto Run parameter.",
	                				393216) ;
                		}
	            	}catch(SQLException e){
	            		return e;
	            	}
	            } else {
	            	// 是内部的服务，则仅允许远程客户端
	            	if ( !monitioring ) {
	                	return SqlErrors.createSqlException ( "Embedded service can only be visited by remote control client", 393216) ;
	            	}
	            }
                // 验证usr/pd
	            if ( pool.getConfig().user != null ) {
	            	// The user name match ignores case, but the password must match exactly, and a
	            	// null configured password accepts any password; either mismatch clears pool
	            	// so one error path covers both cases.
	            	if ( pool.getConfig().user.equalsIgnoreCase(properties.getProperty("user")) ) {
	            		// 使用通配密码的情况也是可以的
	            		if ( pool.getConfig().password != null  &&  !pool.getConfig().password.equals(properties.getProperty("password")) ) {
	            			pool = null;
	            		}
	            	} else {
	            		pool = null;
	            	}
	                if ( pool == null ) {
	                    return SqlErrors.createSqlException ( "Invalid user/password for "+hxttUrl, 163840 );
	                }
	            }
	            // A lockType in the pool's own properties overrides whatever the client sent.
	            if ( pool.getConfig().properties != null ) {
	                final String lockType = pool.getConfig().properties.getProperty( "lockType" );
	                if ( lockType != null ) {
	                	properties.put("lockType", lockType);
	                }
	            }
	        }
        	// The possibly rewritten properties go to the driver, but the url is the client's
        	// original one.
        	return JdbcDrivers.connectWithDriver(index, url, properties);
    	}
        return SqlErrors.createSqlException( "No suitable remote access driver for " + url, 393216 );
    }

	/**
	 * Decodes the payload for the given code and calls the matching statement method, returning
	 * its result or null for void calls; an unknown code falls through to the inner-error
	 * exception at the end.
	 */
	public static Object callStatement( int f_code, ByteBuilder payload, SqlStatement stmt ) throws SQLException {
		try {
	        switch ( f_code ) {
	        // Executor
	        case 16385:
	        	// The payload is a three-element array: an int array whose first element is a
	        	// flag, the SQL text, and one extra argument passed through as is.
	        	final Object[] args = (Object[])ValueCodec.readValue(payload);
	        	final int[] flag = (int[])args[0];
	            return stmt.executeAndCollect( flag[0], (String)args[1], args[2] ) ;
	       // PSS2
	        case 16386:
            	final Object[] args2 = (Object[])ValueCodec.readValue(payload);
            	final int[] flag2 = (int[])args2[0];
	            // This and the casts in the cases below assume that the statement has the matching
	            // subtype, so a code sent to the wrong kind of statement fails with
	            // ClassCastException.
	            return ((PreparedStatementImpl)stmt).executeCall( flag2[0], (Object[])args2[1] ) ;
	        case 12289:
	            return ((PreparedStatement)stmt).getMetaData();
	        // CSS2
	        case 28673:
	        	final int[] args3 = (int[])ValueCodec.readValue(payload);
	            return ((StoredProcedureStatement)stmt).getColumnValue(args3[0]);
	        case 28674:
	        	final String args4 = (String)ValueCodec.readValue(payload);
	            // The int is boxed so that the result can be sent back as an object reply.
	            return new Integer(((StoredProcedureStatement)stmt).findParameterIndex(args4));
	        // States
			case 1025:
	            return stmt.getWarnings() ;
	        case 1026:
	            stmt.clearWarnings();
	            return null;
			case 1027:
	            stmt.close();
	            return null;
		    case 16393:
	        	final int[] args6 = (int[])ValueCodec.readValue(payload);
		        stmt.setMaxRows( args6[0] );
		        return null;
			case 16392:
	        	final int[] args7 = (int[])ValueCodec.readValue(payload);
				stmt.setQueryTimeout( args7[0] );
		        return null;
		    // 调用setEscapeProcessing(boolean)
	        case 16387:
                final boolean[] args8 = (boolean[])ValueCodec.readValue(payload);
				stmt.setEscapeProcessing(args8[0]);
	            return null;
	        default:
				break;
	        }
		}catch(NullPointerException e){
			// A NullPointerException is taken as a hint that the statement was closed; only a
			// closed statement gets the dedicated closed-object error, and any other NPE is
			// wrapped with its cause.
			if ( stmt.isClosed() ) {
			    return SqlErrors.createSqlException( "Failed to use a closed statement object " + stmt, 270339);
			} else {
			    return SqlErrors.createSqlExceptionWithCause( "Failed to call statement function " + f_code, e, 393216 );
			}
		}
		return SqlErrors.createSqlException( "Inner Error for call statement function " + f_code, 393216 );
    }

	/**
	 * Works like callStatement but for result sets: boolean answers are returned as the shared
	 * Boolean constants and void operations return null.
	 */
	public static Object callResultSet( int f_code, ByteBuilder payload, AbstractResultSet resultSet ) throws SQLException {
		try {
	        switch ( f_code ) {
	        // row action
	        case 20484:
	        	resultSet.deleteRow() ;
	            return null;
	        case 20485: {
	        	final Object[] args = (Object[])ValueCodec.readValue(payload);
	        	resultSet.loadRow((boolean[])args[0], (Object[])args[1] ) ;
	        	return null;
	        }
	        case 20486:
	        	resultSet.loadRowValues((Object[])ValueCodec.readValue(payload)  ) ;
	            return null;
	        // row position
	        case 20496: {
	        	final int[] args3 = (int[])ValueCodec.readValue(payload);
                // For example, a payload of {5} moves to row 5 and replies TRUE only if that row
                // exists.
                return resultSet.absolute(args3[0]) ? Boolean.TRUE : Boolean.FALSE;
	        }
			case 20497:
		        return new Integer ( resultSet.getRow() ) ;
	        case 20498:
	        	resultSet.beforeFirst();
	        	return null;
	        case 20488:
	            return resultSet.rowInserted() ? Boolean.TRUE : Boolean.FALSE ;
			case 20489:
		        return resultSet.rowUpdated() ? Boolean.TRUE : Boolean.FALSE ;
			case 20487:
	            return resultSet.rowDeleted() ? Boolean.TRUE : Boolean.FALSE ;
		    //  boolStatus
			case 20501:
		        return resultSet.isAfterLast() ? Boolean.TRUE : Boolean.FALSE;
			case 20502:
		        return resultSet.isBeforeFirst() ? Boolean.TRUE : Boolean.FALSE;
			case 20500:
		        return resultSet.isFirst() ? Boolean.TRUE : Boolean.FALSE;
			case 20499:
		        return resultSet.isLast() ? Boolean.TRUE : Boolean.FALSE;
	        // Executor
	        case 20483:
	        	final int[] args5 = (int[])ValueCodec.readValue(payload);
               	// The payload is an int pair {start, count} that fetchRows interprets.
               	return fetchRows(resultSet, args5[0], args5[1] );
	        case 20482:
	        	return fetchRow(resultSet);
	        // States
			case 1025:
	            return resultSet.getWarnings() ;
	        case 1026:
	            resultSet.clearWarnings();
	            return null;
			case 1027:
	            resultSet.close();
	            return null;
		    default:
		        break;
	        }
		}catch(NullPointerException e){
		    // Same closed-object check as for statements, but with its own error code for result
		    // sets.
		    if ( resultSet.isClosed() ) {
		        return SqlErrors.createSqlException( "Failed to use a closed ResultSet object " + resultSet, 147456);
		    } else {
		        return SqlErrors.createSqlExceptionWithCause( "Failed to call resultSet function " + f_code, e, 393216 );
		    }
		}
		return SqlErrors.createSqlException( "Inner Error for call resultSet function " + f_code, 393216 );
	}
	
    // 从给定位置取一段行
    private static Object[][] fetchRows(AbstractResultSet ps, final int start, int count) throws SQLException {
    	// Fetches up to count rows from a start position: 1 means the next row, a larger value
    	// steps forward that many rows, 0 reads the current row, and a negative value moves back
    	// with relative(); the result may be shorter than count, and it is empty when count is 0
    	// or less or when positioning fails.
    	final int fieldCount = ps.getColumnCount();
		final List<Object[]> data = new ArrayList<Object[]>();
    	boolean lastAction = false;
    	if ( start == 1 ) {
    		lastAction = ps.next();
    	} else if ( start > 1 ) {
    		// When the type is 1003 the cursor is moved by calling next() start times instead of
    		// relative(); for example, start 3 calls next() three times and ends on the third row
    		// after the current one.
    		if ( ps.getType() == 1003 ) {
    			for ( int i = start ; ; ) {
    	    		lastAction = ps.next();
    	    		if ( --i <= 0 )  break;
    			}
    		} else {
    			lastAction = ps.relative(start);
    		}
    	} else if ( start == 0 ) {
    		// Start 0 assumes that the cursor is already on a valid row and reads it without
    		// moving.
    		lastAction = true;
    	} else {
    		lastAction = ps.relative(start);
    	}
    	// 从当前位置开始获取数据，最后一行后不调next
		int index = 0;
    	while ( lastAction  &&  index < count ) {
    		final Object[] row = new Object[fieldCount];
    		for ( int j = 0; j < fieldCount; j++ ) {
    			row[j] = ps.getObject(j+1);
    		}
    		data.add(row);
    		index++;
    		// The short-circuit skips next() once count rows are read; for example, count 2 reads
    		// a row, advances once, reads a second row and stops without moving past it, so the
    		// cursor stays on the last row that was sent.
    		lastAction = index<count  &&  ps.next();
    	}
    	return data.toArray(new Object[data.size()][]);
	}

	/**
	 * Copies every column of the current row, with column indexes starting at 1, into an array
	 * whose length is the column count, without moving the cursor.
	 */
	private static Object[] fetchRow( AbstractResultSet ps ) throws SQLException{
    	final int fieldCount = ps.getColumnCount();
		final Object[] data = new Object[fieldCount];
		for ( int i = 0; i < data.length; i++ ) {
			data[i] = ps.getObject(i+1);
		}
		return data;
	}
	
}
