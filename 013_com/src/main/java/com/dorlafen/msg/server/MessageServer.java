package com.dorlafen.msg.server;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.MessageLog;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.ServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The service's server: the databases it serves (kept in the URL config file, one name=url line
 * each, when one is given), the watcher of the drivers' connections, and, when it has a port, the
 * socket it answers admin requests on. A client sends lines; the first must be PASSWORD and the
 * daemon password when one is set; each line is answered by one line from the admin handler.
 */
public class MessageServer implements MessageLog {
    /** What answers the admin requests. */
    public interface Handler {
        String handle(MessageServer server, String request);
    }

    private static final List<MessageServer> RUNNING = new ArrayList<>();

    private final List<Server> servers = new ArrayList<>();
    private final String password;
    private final File urlConfig;
    private final Handler handler;
    private ServerSocket socket;
    private Thread acceptor;

    public MessageServer(ServerSocket socket, String password, String urlConfig, Handler handler)
            throws SQLException {
        this.socket = socket;
        this.password = password;
        this.urlConfig = urlConfig == null ? null : new File(urlConfig);
        this.handler = handler;
        load();
        if (socket != null) {
            acceptor = new Thread(this::accept, "message server " + socket.getLocalPort());
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    public static synchronized void register(MessageServer server) {
        if (!RUNNING.contains(server)) {
            RUNNING.add(server);
        }
    }

    public static synchronized void unregister(MessageServer server) {
        RUNNING.remove(server);
    }

    /** The port admin requests are answered on, or -1 when there is none. */
    public int getPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    // ---------------------------------------------------------------- the databases served

    private void load() throws SQLException {
        if (urlConfig == null || !urlConfig.isFile()) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(urlConfig)) {
            p.load(in);
        } catch (IOException e) {
            throw SqlErrors.create("Failed to read " + urlConfig + ": " + e.getMessage(), e, 0x8000);
        }
        for (String name : p.stringPropertyNames()) {
            servers.add(new Server(name, p.getProperty(name), false, false, null));
        }
    }

    private void save() throws SQLException {
        if (urlConfig == null) {
            return;
        }
        Properties p = new Properties();
        for (Server s : servers) {
            p.setProperty(s.getName(), s.getUrl());
        }
        try (OutputStream out = new FileOutputStream(urlConfig)) {
            p.store(out, "databases of the service");
        } catch (IOException e) {
            throw SqlErrors.create("Failed to write " + urlConfig + ": " + e.getMessage(), e, 0x8000);
        }
    }

    public synchronized ServerConfig findConfig(String name) {
        for (Server s : servers) {
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    public synchronized ServerConfig findConfigByUrl(String url) {
        return findServer(url);
    }

    public synchronized Server findServer(String url) {
        for (Server s : servers) {
            if (s.getUrl().equals(url)) {
                return s;
            }
        }
        return null;
    }

    public synchronized List<Server> getServers() {
        return new ArrayList<>(servers);
    }

    /** Adds a database to serve, started at once when asked. */
    public synchronized void addServer(int type, int flags, int options, String name, String url, boolean start,
            boolean logging, String logName) throws SQLException {
        Server s = new Server(name, url, false, logging, logName);
        servers.add(s);
        save();
        if (start) {
            s.activate();
        }
    }

    public synchronized void removeServer(Server server) throws SQLException {
        if (servers.remove(server)) {
            if (server.isActive()) {
                server.deactivate();
            }
            save();
        }
    }

    // ---------------------------------------------------------------- watching the connections

    /** The active databases whose URL ends with the part of the connection's URL its driver read. */
    private List<Server> serving(Connection connection) {
        List<Server> found = new ArrayList<>();
        String url = connection instanceof com.valsalia.sql.JdbcConnection
                ? ((com.valsalia.sql.JdbcConnection) connection).getConfig().url : null;
        if (url != null) {
            for (Server s : getServers()) {
                if (s.isActive() && s.getUrl().endsWith(url)) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    public void connectionOpened(Connection connection) {
        for (Server s : serving(connection)) {
            s.log("connection opened");
        }
    }

    public void connectionClosed(Connection connection) {
        for (Server s : serving(connection)) {
            s.log("connection closed");
        }
    }

    // ---------------------------------------------------------------- the socket

    private void accept() {
        while (true) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(() -> serve(client), "message client");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket client) {
        try (Socket c = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
            String line = in.readLine();
            if (password != null) {
                if (line == null || !line.equals("PASSWORD " + password)) {
                    out.println("ERROR Invalid password");
                    return;
                }
                out.println("OK");
                line = in.readLine();
            }
            while (line != null && !line.trim().equalsIgnoreCase("QUIT")) {
                out.println(handler.handle(this, line.trim()));
                line = in.readLine();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Stops answering on the socket and stops every database served. */
    public synchronized void close() throws SQLException {
        for (Server s : servers) {
            if (s.isActive()) {
                s.deactivate();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw SqlErrors.create("Failed to close the service's socket: " + e.getMessage(), e, 0x8000);
            } finally {
                socket = null;
            }
        }
    }
}
