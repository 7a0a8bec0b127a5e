package com.valsalia.msg;

import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * One open connection as the service that serves it sees it: its id, the service's URL it came
 * through, and what the admin window shows of it.
 */
public abstract class ConnectionHandle implements GetServerInterface {
    private static final Object lock = new Object();
    private static int idCounter = (int) (System.currentTimeMillis() & 0xFFFF);

    private final int id;
    private final Date openTime = new Date();
    private RemoteService server;
    private long lastAccess = System.currentTimeMillis();

    protected ConnectionHandle() {
        synchronized (lock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            id = ++idCounter;
        }
    }

    /** A free port of this machine, for a new service to listen on. */
    public static int allocatePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public int getId() {
        return id;
    }

    public RemoteService getServer() {
        return server;
    }

    public void setServer(RemoteService server) {
        this.server = server;
    }

    public Date getOpenTime() {
        return openTime;
    }

    /** Marks the connection as used now. */
    public void touch() {
        lastAccess = System.currentTimeMillis();
    }

    public long getLastAccess() {
        return lastAccess;
    }

    /** The tables the connection has open (TableHandle). */
    public abstract Vector getAccessTables();

    /** The table files the connection's tables are read from. */
    public abstract Vector getPhysicalTables();

    public abstract void close() throws SQLException;

    /** The driver mode of the connection. */
    public abstract int getType();

    /** The URL of the service the connection belongs to. */
    public abstract String getServerUrl();

    public abstract String getUser();

    public abstract String getHost();

    public abstract String getCatalog() throws SQLException;

    public abstract int getOpenTableCount();

    public abstract int getStatementCount();

    /** The statement running now, or null. */
    public abstract String getCurrentSql();

    /** Tells the connection's listener of an event on one of its tables (301: a table released); none here. */
    public void doTransaction(int event, Object table) throws SQLException {
    }

    public String getSummary() {
        return getUser() + "@" + getHost() + " " + getServerUrl();
    }
}
