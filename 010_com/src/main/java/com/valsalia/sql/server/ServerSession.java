/*
 * Server channel that uses a ServerRequestHandler as its dispatcher and runs
 * CallDispatcher.connectRemote for each connect request.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.server.MessageDispatcher;
import com.dorlafen.msg.server.ClientRequest;
import com.dorlafen.msg.server.ServerChannel;
import com.dorlafen.msg.server.ServiceHost;

import java.sql.Connection;
import java.sql.SQLException;

public class ServerSession extends ServerChannel
{
    public ServerSession(ServiceHost host,String desc, String defaultRS, String user, int timeoutMS, String forward) throws SQLException
    {
        super(host,desc, defaultRS, user, timeoutMS, forward);
    }

    @Override
    protected MessageDispatcher newDispatcher()
    {
        return new ServerRequestHandler(this);
    }

    @Override
    protected MessageConnection execute(ClientRequest request) throws SQLException
    {

        // The inherited server and builtin_begin fields serve as host and remote-control flag.
        // Only a MessageConnection result is kept. A plain Connection is closed, and an exception
        // object also yields null.
        Object ret = CallDispatcher.connectRemote(request.type,request.buffer,server,builtin_begin);         //service_host
        MessageConnection conn2;
        conn2 = null;
        if (ret instanceof MessageConnection)
        {
            conn2 =(MessageConnection) ret;
        }else
        if (ret instanceof Connection)
        {
            ( (Connection) ret).close();
            conn2 = null;
        }
        return conn2;
    }
}
