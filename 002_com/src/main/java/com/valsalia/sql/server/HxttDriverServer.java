package com.valsalia.sql.server;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.BaseConnection;
import com.valsalia.sql.remote.RemoteConnectionStub;
import com.valsalia.sql.remote.RemoteDriverStub;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The driver server a service binds in an RMI registry. A client's connect is checked against the
 * service its URL names in the registry of this JVM (started, user and password), then a local
 * connection is opened on the service's database through the embedded driver and served.
 */
public class HxttDriverServer extends UnicastRemoteObject implements RemoteDriverStub {
    public HxttDriverServer() throws RemoteException {
        super();
    }

    public RemoteConnectionStub connect(String url, Properties properties) throws RemoteException, SQLException {
        ConnectionInfo info = HxttDriver.parseConnectionInfo(url);
        ServiceRegistry registry = ServiceRegistry.getRegistered();
        RemoteService service = info == null || registry == null ? null : registry.findServiceByInfo(info);
        if (service == null)
            throw new SQLException("No suitable remote service for " + url);
        if (!service.isStarted())
            throw new SQLException("Remote service for " + url + " hasn't been started.");
        ConnectionInfo config = service.getConfig();
        String user = properties == null ? null : properties.getProperty("user");
        String password = properties == null ? null : properties.getProperty("password");
        if (config.user != null && (!config.user.equalsIgnoreCase(user)
                || (config.password != null && !config.password.equals(password))))
            throw new SQLException("Invalid user/password for " + url);
        Properties local = new Properties();
        if (properties != null)
            local.putAll(properties);
        local.setProperty("hxtt.jdbc.url", service.getUrl());
        Connection connection = HxttDriver.connectEmbedded(config.subprotocol, config.database, local);
        if (connection == null)
            throw new SQLException("No database at " + config.database);
        if (connection instanceof BaseConnection)
            ((BaseConnection) connection).onConnected();
        return new RemoteConnectionServer(connection);
    }
}
