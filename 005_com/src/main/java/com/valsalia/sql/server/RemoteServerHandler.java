/*
 * Handles requests on a remote session by routing each request to the object it targets: a
 * connection, a statement, a result set or a request handle. canHandle answers true only for a
 * fixed set of codes. buildReply then rewrites replies that cannot be sent directly: statements
 * become handle bytes built from their id, and result sets become a serializable copy or a
 * descriptor. Requests whose session connection is not in auto-commit mode are reported as
 * deferred.
 */
package com.valsalia.sql.server;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.msg.server.RequestDispatcher;
import com.dorlafen.msg.server.RequestHandle;
import com.dorlafen.msg.server.ServerBuffer;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.sql.CursorResultSet2;
import com.valsalia.sql.JdbcConnection;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.SqlStatement;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class RemoteServerHandler extends RequestDispatcher {

	public RemoteServerHandler( RemoteServerSession owner) {
		super(owner);
	}

	@Override
	public boolean canHandle( int code ) {
		// Only the listed codes return true; every other code, including the statement and
		// result-set codes handled below, returns false here.
		switch ( code ) {
		case 257:
		case 769:
		case 1028:
		case 8196:
		case 8200:
		case 8201:
		case 16387:
		case 16392:
		case 16393:
		case 20482:
		case 20487:
		case 20488:
		case 20489:
        	return true ;
        }
		return false ;
	}	
		
    @Override
    protected Object buildReply( ServerBuffer buffer, Object reply ) throws SQLException {
        // The rewrite is chosen by the request's code, and a reply that is not of the expected
        // type passes through unchanged, for example an SQLException returned in place of a
        // statement.
        switch( buffer.hash ) {
        case 8193:
        	if( reply instanceof SqlStatement ) {
    			SqlStatement stmt = (SqlStatement)reply;
    			// The client receives the request data with the statement id appended, not the
    			// statement object itself.
    			reply = appendLength( buffer.getData(), stmt.getId() ) ;
        	}
        	break;
	    case 8194:
        	if( reply instanceof PreparedStatementImpl ) {
    			PreparedStatementImpl stmt = (PreparedStatementImpl)reply;
    			// Prepared statements also report their parameter count as a single-element int
    			// array.
    			reply = new Object[]{appendLength( buffer.getData(), stmt.getId() ), new int[]{stmt.getParamCount()}} ;
        	}
        	break;
        case 8261:
        	if( reply instanceof PreparedStatementImpl  &&  reply instanceof CallableStatement ) {
    			PreparedStatementImpl stmt = (PreparedStatementImpl)reply;
    			reply = new Object[]{appendLength( buffer.getData(), stmt.getId() ), new int[]{stmt.getParamCount()}} ;
        	}
        	break;
        case 16385:
        case 16386:
        	// Execution results can mix update counts and result sets, so only the result-set
        	// elements are replaced, in place.
        	if ( reply instanceof Object[] ) {
        		final Object[] array = (Object[])reply;
        		if ( array != null ) {
        			for ( int i = 0; i < array.length; i++ ) {
        				if ( array[i] instanceof AbstractResultSet ) {
        					array[i] = wrapResultSet( buffer, (AbstractResultSet)array[i] );
        				}
        			}
        		}
        	}
        	break;
    	case 28673:
        	if( reply instanceof AbstractResultSet ) {
        		reply = wrapResultSet( buffer, (AbstractResultSet)reply );
        	}
        	break;
        }
        return reply;
    }
        
    /**
     * A SerializableRowSet is returned as is; a CursorResultSet2 is offered an optimized copy, and
     * when the copy exists the original is closed because the client no longer needs it.
     */
    private Object wrapResultSet( final ServerBuffer buffer, AbstractResultSet rs ) throws SQLException {
		Object reply2 = null;
		if ( rs instanceof SerializableRowSet ) {
			reply2 = rs;
		}else{
			if ( rs instanceof CursorResultSet2 ) {
				reply2 = ((CursorResultSet2)rs).getOptimizedCopy(  ) ;
			}
			// 已得到副本则关闭原结果集，否则返回结果集的描述
			if ( reply2 != null ) {
				rs.close();
			} else {
				String cursorName = null;
				if ( rs instanceof CursorResultSet2 )
				{
					cursorName = ((CursorResultSet2)rs).findCursorName();
				}
				// Without a copy the result set stays open on the server, and the client gets a
				// four-element descriptor: handle bytes, columns, cursor name (non-null only for
				// CursorResultSet2) and concurrency.
				reply2 = new Object[]{appendLength( buffer.getData(), rs.getId() ), rs.getColumns(), cursorName, new int[]{rs.getConcurrency()} };
			}
		}
		return reply2;
	}
    
	@Override
	protected Object processRequest(ServiceHost service, ServerBuffer serverBuffer, Object owner) {
		return dispatch( service, serverBuffer.hash, serverBuffer.source, owner );
	}

	/**
	 * The order of the instanceof tests decides which handler receives an object that matches more
	 * than one type.
	 */
	private static Object dispatch( final ServiceHost service, final int f_code, final ByteBuilder payload, Object me ) {
		Object reply = null;
		try{
			if ( me instanceof JdbcConnection ) {
	        	reply = ((JdbcConnection)me).invoke(f_code, payload);
			} else if ( me instanceof SqlStatement  ) {
				reply = RemoteCallDispatcher.callStatement( f_code, payload, (SqlStatement)me );
			}else if ( me instanceof AbstractResultSet ) {
				reply = RemoteCallDispatcher.callResultSet( f_code, payload, (AbstractResultSet)me );
			}else if ( me instanceof RequestHandle ) {
    			// For a request handle, code 1027 only notifies the owner and leaves the reply
    			// null, and every other code is passed to the service.
    			if ( f_code == 1027 ) {
					((RequestHandle)me).notifyOwner();
	        	}else{
	    			reply = service.invoke(f_code, payload, (CustomTypeHandler)null);
	        	}
        	}else{
				reply = RemoteCallDispatcher.functionError(f_code, payload);
        	}
		}catch( SQLException e ) {
			// An SQLException becomes the reply itself after it is reported, so the client
			// receives it as a value.
			reply = e;
			reportError(me, e);
        }
        return reply;
	}
	
	// 非自动提交的连接上的请求延后处理
	@Override
	protected boolean isDeferred(ServerBuffer serverBuffer ){
		// findSession's result is cast to Connection, so a session object of another type fails
		// with ClassCastException; a null session or an auto-commit connection is never deferred,
		// and a failing getAutoCommit counts as deferred.
		final java.sql.Connection me = (java.sql.Connection)findSession(serverBuffer);
		try {
			if( me == null  ||  me.getAutoCommit() ) {
	            return false ;
			}
		} catch (SQLException e) {
		}		
		return true ;
	}
	
	
}
