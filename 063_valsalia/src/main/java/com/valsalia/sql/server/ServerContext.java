package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LinkedList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.UrlInfo;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.InfoHolder;
import com.valsalia.sql.common.QueryInfo;

import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A database server: the databases it serves (services), the socket servers that take their
 * clients, the executor their work runs on, and the reply buffers. Connections the drivers open
 * while a client connects report here (event 100) and are filed under the service the client
 * asked for; every event then goes on to the socket servers for their admin clients.
 */
public class ServerContext implements ConnectionContext {
    /** The server's own port (a socket server on it stays up without listeners). */
    public final int port;
    public final Executor executor;
    private final ObjectArrayList services = new ObjectArrayList();
    private final ObjectArrayList servers = new ObjectArrayList();
    private final LinkedList buffers = new LinkedList();
    private final ThreadLocal connecting = new ThreadLocal();

    /**
     * Serves one database to remote clients until stopped: ServerContext port url [host], the
     * JDBC URL the server opens for them (jdbc:csv:<folder>), on host (127.0.0.1 by default).
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ServerContext <port> <JDBC URL> [host]");
            return;
        }
        int port = Integer.parseInt(args[0]);
        ServerContext context = new ServerContext(port);
        context.start(context.addService(args[1], args.length > 2 ? args[2] : "127.0.0.1", port, null, null, new Properties()));
        System.out.println("Serving " + args[1] + " on port " + port);
        Thread.currentThread().join();
    }

    public ServerContext(int port) {
        this.port = port;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "socket server");
            t.setDaemon(true);
            return t;
        });
        HxttDriver.setDefaultOptions(this);
    }

    /**
     * Serves a database: url is the JDBC URL the server opens for its clients, who reach it at
     * host:port; user and password, when set, are asked of them; properties override theirs.
     */
    public ConnectionInfo addService(String url, String host, int port, String user, String password, Properties properties) {
        UrlInfo config = new UrlInfo(url, host, port, null, user, properties);
        config.password = password;
        config.properties = properties;
        ConnectionInfo service = new ConnectionInfo(config, this);
        synchronized (services) {
            services.add(service);
        }
        return service;
    }

    /** Starts the socket server of a service on its host and port. */
    public SocketServer start(ConnectionInfo service) throws SQLException {
        UrlInfo config = service.getServiceConfig();
        String layer = config.properties == null ? null : config.properties.getProperty("hxtt.socketclass");
        SocketServer server = new SocketServer(this, config.url, config.host, config.port, 50, layer);
        synchronized (servers) {
            servers.add(server);
        }
        service.setStarted(true);
        return server;
    }

    /** Closes the socket servers and stops serving. */
    public void close() {
        Object[] all;
        synchronized (servers) {
            all = servers.toArray();
        }
        for (int i = 0; i < all.length; i++)
            ((SocketServer) all[i]).close();
        for (int i = 0; i < services.size(); i++)
            ((ConnectionInfo) services.get(i)).setStarted(false);
        HxttDriver.setDefaultOptions(null);
        if (executor instanceof ExecutorService)
            ((ExecutorService) executor).shutdown();
    }

    protected void unregister(SocketServer server) {
        synchronized (servers) {
            servers.removeElement(server);
        }
    }

    /** The service with this id. */
    public ConnectionInfo getConnection(int id) {
        synchronized (services) {
            for (int i = 0; i < services.size(); i++) {
                ConnectionInfo s = (ConnectionInfo) services.get(i);
                if (s.getKind() == id)
                    return s;
            }
        }
        return null;
    }

    /** The service an open connection belongs to. */
    public ConnectionInfo findConnection(int connectionId) {
        synchronized (services) {
            for (int i = 0; i < services.size(); i++) {
                ConnectionInfo s = (ConnectionInfo) services.get(i);
                if (s.findInfo(connectionId) != null)
                    return s;
            }
        }
        return null;
    }

    /** The service of a URL; the connection this thread opens next is filed under it. */
    public ConnectionInfo findByUrl(String url) {
        ConnectionInfo found = null;
        synchronized (services) {
            for (int i = 0; i < services.size() && found == null; i++) {
                ConnectionInfo s = (ConnectionInfo) services.get(i);
                if (s.getServiceConfig().url.equals(url))
                    found = s;
            }
        }
        connecting.set(found);
        return found;
    }

    /** The service whose URL is driver row driverNumber's prefix followed by database. */
    public ConnectionInfo findByDatabase(int driverNumber, String database) {
        if (database == null || driverNumber < 0 || driverNumber >= SQLState.Driver_Infos.length)
            return null;
        return findByUrl(SQLState.Driver_Infos[driverNumber][SQLState.URL_Offset] + database);
    }

    /** What an admin client is told of a service: its URL, host and port. */
    public static Object describeConnection(ConnectionInfo service) {
        UrlInfo c = service.getServiceConfig();
        return new String[] {c.url, c.host, String.valueOf(c.port)};
    }

    public ByteArrayBuilder obtainBuffer() {
        synchronized (buffers) {
            if (buffers.size() > 0)
                return (ByteArrayBuilder) buffers.removeFirst();
        }
        return new ByteArrayBuilder(1024);
    }

    public void release(ByteArrayBuilder buffer) {
        buffer.reset();
        synchronized (buffers) {
            if (buffers.size() < 64)
                buffers.add(buffer);
        }
    }

    public void doTransaction(int id, InfoHolder object) throws SQLException {
        if (id == 100 && object instanceof QueryInfo) {
            ConnectionInfo service = (ConnectionInfo) connecting.get();
            if (service != null) {
                connecting.set(null);
                service.register((QueryInfo) object);
            }
        }
        Object[] all;
        synchronized (servers) {
            all = servers.toArray();
        }
        for (int i = 0; i < all.length; i++)
            ((SocketServer) all[i]).doTransaction(id, object);
    }
}
