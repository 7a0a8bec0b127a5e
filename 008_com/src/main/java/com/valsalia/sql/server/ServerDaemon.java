package com.valsalia.sql.server;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.SessionConfig;
import com.dorlafen.msg.server.AbstractChannelDaemon;
import com.dorlafen.msg.server.RequestProcessor;
import com.dorlafen.msg.server.ServerStream;
import com.dorlafen.msg.server.ServiceManager;
import com.valsalia.sql.remote.RemoteClient;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The listening end of the message server on one host and port: it accepts the remote driver's
 * connections, opens the databases its services serve for them and hands their other requests to
 * a ServerProcessor.
 */
public class ServerDaemon extends AbstractChannelDaemon {
    public ServerDaemon(ServiceManager server, String name, String host, String port, int backlog, String socketType)
            throws SQLException {
        super(server, name, host, port, backlog, socketType);
    }

    @Override
    protected RequestProcessor createDispatcher() {
        return new ServerProcessor(this);
    }

    /**
     * Opens a connection for the URL and properties the client sends: the service whose database
     * the URL names must be running.
     */
    @Override
    protected Object execute(ServerStream request) throws SQLException {
        if (request.getCommand() != RemoteClient.OPEN) {
            throw SqlErrors.create("Inner Error for call function " + request.getCommand(), 393216);
        }
        Object[] args = (Object[]) ValueCodec.readValue(request.getArguments(), getContext());
        String url = (String) args[0];
        SessionConfig info = server.findInfo(url);
        ServiceTask service = server.findServiceByInfo(info);
        if (service == null) {
            throw SqlErrors.create("No suitable remote service for " + url, 393216);
        }
        if (!service.isActive()) {
            throw SqlErrors.create("Remote service for " + url + " hasn't been started.", 393216);
        }
        ServerConnection connection = ServerConnection.open((ConnectionInfo) service.getConfig(),
                (Properties) args[1], service);
        connection.register();
        return connection;
    }
}
