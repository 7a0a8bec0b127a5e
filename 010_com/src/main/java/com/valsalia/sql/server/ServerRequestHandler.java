/*
 * Dispatcher for one ServerSession. invoke routes each client request to the connection,
 * statement, result set or session handle it targets, and respond turns the returned JDBC objects
 * into forms that can be sent back. Statements become handles from handleAction; prepared and
 * callable statements also carry their parameter count. Result sets become either an in-memory
 * snapshot or a handle with column and cursor details. Errors are returned as values rather than
 * thrown.
 */
package com.valsalia.sql.server;

import com.dorlafen.global.Context;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.server.MessageDispatcher;
import com.dorlafen.msg.server.ClientRequest;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.msg.server.SessionHandle;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.QueryResultSet;
import com.valsalia.sql.HxttStatement;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class ServerRequestHandler extends MessageDispatcher
{
    public ServerRequestHandler(ServerSession ss)
    {
        super(ss);
    }
    
    @Override
    public boolean isHandled(int callID)
    {
        // Returns true for exactly the 13 listed call codes and false for every other code.
        boolean result;
        switch (callID)
        {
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
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    protected Object respond(ClientRequest ss, Object res_) throws SQLException
    {
        // The switch is on the request type. Each case checks the result's class before rewriting
        // it, so exception objects and nulls pass through unchanged.
        switch(ss.type)
        {
            case 8193:
            {
                if(res_ instanceof HxttStatement)
                {
                    HxttStatement stmt=(HxttStatement) res_;
                    res_= handleAction(ss.getOwner(), (stmt).getTarget());
                }
                break;
            }
            case 8194:
            {
                if(res_ instanceof PreparedStatementImpl)
                {
                    PreparedStatementImpl stmt=(PreparedStatementImpl) res_;
                    // The reply is a pair: [statement handle, int[]{parameter count}].
                    res_=new Object[] {
                                handleAction(ss.getOwner(),  (stmt).getTarget()) ,
                                        new int[]{stmt.getParameterCount()}
                    };
                }
                break;
            }
            case 8261:
            {
                // Builds the same pair as code 8194, but only when the result is also a
                // CallableStatement.
                if(res_ instanceof PreparedStatementImpl && res_ instanceof CallableStatement)
                {
                    PreparedStatementImpl stmt=(PreparedStatementImpl) res_;
                    res_=new Object[] {
                                handleAction(ss.getOwner(),  (stmt).getTarget()) ,
                                        new int[]{stmt.getParameterCount()}
                    };
                }
                break;
            }
            case 16385:
            case 16386:
            {
                // Execute results arrive as an array. Only its result-set elements are replaced,
                // in place; all other entries stay as they were.
                if(res_ instanceof Object[])
                {
                    Object[] results=(Object[])res_;
                    if(results!=null)
                    for (int r = 0; r < results.length; r++)
                    {
                        if(results[r] instanceof BaseResultSet)
                        {
                            results[r]=convertResultSet(ss, (BaseResultSet)results[r] );
                        }
                    }
                }
                break;
            }
            case 28673:
            {
                // Control falls through to the empty default, so nothing more runs.
                if(res_ instanceof BaseResultSet ) res_=convertResultSet(ss, (BaseResultSet)res_ );
            }
            default:
                ; //do nothing
        }
        return res_ ;
    }

    /**
     * A MemoryResultSet is returned as it is. A QueryResultSet is snapshotted; when a snapshot
     * results, the live set is closed and only the snapshot is returned. Otherwise the set stays
     * open, and the reply is [handle, columns, cursor name or null, int[]{concurrency}].
     */
    private Object convertResultSet(ClientRequest ss,BaseResultSet resultSet_) throws SQLException
    {
        Object result=null;
        MemoryResultSet snapshot=null;
        if(resultSet_ instanceof MemoryResultSet)
        {
            snapshot=((MemoryResultSet)resultSet_);
            result= snapshot;
        }else
        {
            if(resultSet_ instanceof QueryResultSet)
            {
                result= ((QueryResultSet)resultSet_).snapshot();
            }
            if(result!=null)
            {
                resultSet_.close();
            }
            else
            {
                String cursorName1=null;
                if(resultSet_ instanceof QueryResultSet)
                {
                    cursorName1=((QueryResultSet)resultSet_).peekCursorName();
                }
                result=new Object[]{
                handleAction(ss.getOwner(),  resultSet_.getTarget()),
                            resultSet_.getColumns(),
                            cursorName1,
                            new int[]{resultSet_.getConcurrency() }
                };
            }
        }
        return result;
    }

    @Override
    protected Object invoke(ServiceHost host,ClientRequest ss,Object target)
    {
        return ServerRequestHandler.invokeOnTarget(host,ss.type,ss.buffer,target);
    }

    /**
     * The target's type picks the handler. For a SessionHandle, code 1027 closes it and any other
     * code goes to the host with a null Context. A target of any other type gets the inner-error
     * object. Any SQLException is reported and returned as the result.
     */
    private static Object invokeOnTarget(ServiceHost host,int ii,SerialBuffer rb_,Object target)
    {
        Object result;
        try{
            if (target instanceof AbstractConnection)
            {
                result= ((AbstractConnection)target).invokeFunction(ii,rb_);
            } else
            if(target instanceof HxttStatement)
            {
                result= CallDispatcher.statementCall(ii,rb_,(HxttStatement)target);
            } else
            if(target instanceof BaseResultSet)
            {
                result= CallDispatcher.resultSetCall(ii,rb_,(BaseResultSet)target);
            }
            else
            if(target instanceof SessionHandle)
            {
                if(ii==1027)
                {
                    ((SessionHandle)target).close();
                    result= null;
                }
                else
                {
                    result=  host.invokeRemote(ii,rb_,(Context)null);
                }
            }
            else
            {
                result=  CallDispatcher.innerError(ii,rb_);
            }
        }catch(SQLException ex)
        {
            result=ex;
            reportError(target, ex);
        }
        return result;
    }

    @Override
    protected boolean isLocal(ClientRequest ff)
    {
        // A request counts as local only when it has a connection with auto-commit off. If reading
        // auto-commit throws, the exception is ignored and true is returned.
        Connection conn=(Connection)findConnection(ff);
        try{
            if(conn==null || conn.getAutoCommit())
            {
                return false;
            }
        }catch(SQLException ex)
        {
        }
        return true;
    }
}
