package com.dorlafen.msg.server;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * The request processor a ChannelDaemon runs: it carries out the control commands (start, stop and
 * restore a service, close a session) that RequestProcessor reads, and answers a request to a
 * remote object that is gone with RequestProcessor's closed error. Executing a remote driver call
 * on a live object (a connection, statement or result set) is not in this release: such a request
 * is answered with an SQLException saying so.
 */
public class ServiceRequestProcessor extends RequestProcessor {
    public ServiceRequestProcessor(ChannelDaemon server) {
        super(server);
    }

    @Override
    public boolean supportsCommand(int command) {
        return false;
    }

    @Override
    protected Object executeRequest(ServiceHost context, ServerChannel request, Object target) {
        return ErrorFactory.create("Remote command " + request.command + " on " + target.getClass().getSimpleName()
                + " isn't served by this release", 0x0A000);
    }

    @Override
    protected Object buildResponse(ServerChannel request, Object result) throws SQLException {
        return result;
    }
}
