package com.valsalia.sql.server;

import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.ServiceMessage;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.SessionConfig;
import com.dorlafen.msg.server.AbstractChannelDaemon;
import com.dorlafen.msg.server.RemoteServiceTask;
import com.dorlafen.msg.server.ServiceFactory;
import com.dorlafen.msg.server.ServiceManager;
import com.dorlafen.sql.DriverRegistry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The message server that serves databases to the remote driver. Each service has a name and the
 * URL of the database it serves, //host:port/database: the server listens on host and port, and
 * a client that opens the same URL gets a connection to database, which the server opens through
 * DriverRegistry. Started with a settings file of such services:
 *
 * <pre>
 * sales=//127.0.0.1:8029/jdbc:h2:/data/sales
 * sales_autorun=true
 * </pre>
 */
public class DatabaseServer extends ServiceManager {
    /** Services as the settings name them: by URL, each run as a RemoteServiceTask. */
    static class Services implements ServiceFactory {
        @Override
        public SessionConfig lookupInfo(String url) throws SQLException {
            return serviceInfo(url);
        }

        @Override
        public ServiceTask create(ServiceManager manager, int id, int threadId, int flag, SessionConfig info,
                MessageListener listener, String name, boolean autoStart, boolean logMessage, String logName)
                throws SQLException {
            return new RemoteServiceTask(manager, id, threadId, flag, info, listener, name, autoStart, logMessage,
                    logName);
        }

        @Override
        public String handleEvent(int type, Message message) throws SQLException {
            return type + " " + message;
        }

        /** The services live in the settings file they were read from; nothing is written back. */
        @Override
        public void notifyChanged(ServiceManager manager) {
        }
    }

    public DatabaseServer() {
        super("localhost", "", null, null, new Services());
    }

    /**
     * What a service URL says: the host and port to listen on (the service's host and domain) and
     * the database, which is also its key, so that a client URL naming the same database finds it.
     * A URL without host and port names no service.
     */
    static SessionConfig serviceInfo(String url) {
        ConnectionInfo info = DriverRegistry.createHandle(url);
        if (info == null || info.host == null) {
            return null;
        }
        SessionConfig config = info;
        config.host = info.host;
        config.domain = info.port;
        config.url = url;
        config.name = info.databasePath;
        config.key = info.databasePath;
        config.serviceName = info.databasePath;
        return config;
    }

    @Override
    public SessionConfig findInfo(String url) {
        return serviceInfo(url);
    }

    /** This server keeps no log of its sessions' messages. */
    @Override
    public ServiceMessage createPacket(int type, Object data, BaseSession session) {
        return null;
    }

    @Override
    public AbstractChannelDaemon createRemote(ServiceManager serviceManager, String name, String host,
            String port, int backlog, String token) throws SQLException {
        return new ServerDaemon(serviceManager, name, host, port, backlog, token);
    }

    /** Reads the services from settings and starts those set to run. */
    public void load(Properties settings) {
        loadProperties(settings);
        stopServices(this);
    }

    /** Starts the services of the settings file given as the one argument and serves until stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length != 1) {
            System.err.println("Usage: DatabaseServer <settings.properties>");
            System.exit(1);
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        DatabaseServer server = new DatabaseServer();
        server.load(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
