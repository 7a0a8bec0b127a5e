/*
 * Plugs SQL-server behaviour into a local admin service: it creates ServerSession channels for
 * incoming clients, looks up message contexts through DriverRegistry, and builds AdminSession
 * objects from four string parameters.
 */
package com.valsalia.sql.server;

import com.dorlafen.msg.Session;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.admin.LocalAdminService;
import com.dorlafen.msg.server.ServerFactory;
import com.dorlafen.msg.server.ServerChannel;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.global.DriverRegistry;
import com.valsalia.service.session.AdminSession;

import java.sql.SQLException;

public class AdminServerHandler extends LocalAdminService
{
    public AdminServerHandler(String desc, String defaultRS, byte[] key, String id, ServerFactory lastMh)
    {
        super(desc, defaultRS, key, id, lastMh);
    }

    @Override
    public ServerChannel createChannel(ServiceHost host_,String desc, String defaultRS, String id, int timeoutMS, String forward) throws SQLException
    {
        // The handler itself is passed as the host, and a fixed 50 is passed in place of
        // timeoutMS. The incoming host_ and timeoutMS values are not used.
        return new ServerSession(this,desc,defaultRS, id, 50, forward);
    }

    @Override
    public MessageContext getMessageContext(String descriptKey_)
    {
    	return DriverRegistry.getMessageContext(descriptKey_);
    }

    @Override
    public Session createSession(int clientType_,Object p_,MessageConnection conn_)
    {
         // p_ must be a String array with at least four entries; any other value fails with a cast
         // or index exception.
         String[] params=(String[])p_;
         return new AdminSession(
              clientType_,params[0],params[1],params[2],params[3],conn_
         );
    }
}
