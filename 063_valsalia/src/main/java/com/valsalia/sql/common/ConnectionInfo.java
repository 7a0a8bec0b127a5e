package com.valsalia.sql.common;

import com.valsalia.global.UrlInfo;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A database a server serves: its settings (the URL it opens, the host and port it is reached at,
 * the user and password it asks for, properties that override the client's) and the connections
 * opened to it, which report to it and through it to the server.
 */
public class ConnectionInfo implements ConnectionContext, InfoHolder {
    private static int lastId = 0;

    private final int id;
    private final UrlInfo service;
    private final ConnectionContext parent;
    private final Vector connections = new Vector();
    private boolean started;

    public ConnectionInfo(UrlInfo service, ConnectionContext parent) {
        synchronized (ConnectionInfo.class) {
            id = ++lastId;
        }
        this.service = service;
        this.parent = parent;
    }

    public int getKind() {
        return id;
    }

    public ConnectionInfo getInfo() {
        return this;
    }

    public UrlInfo getServiceConfig() {
        return service;
    }

    public boolean isStarted() throws SQLException {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /** The open connection with this id, or null. */
    public QueryInfo findInfo(int connectionId) {
        synchronized (connections) {
            for (int i = 0; i < connections.size(); i++) {
                QueryInfo q = (QueryInfo) connections.elementAt(i);
                if (q.getKind() == connectionId)
                    return q;
            }
        }
        return null;
    }

    public boolean contains(QueryInfo connection) {
        return connections.contains(connection);
    }

    /** Takes a connection opened to this database. */
    public void register(QueryInfo connection) {
        connection.setParent(this);
        connections.addElement(connection);
    }

    /** A connection's events: 101 (closed) drops it; all go on to the server. */
    public void doTransaction(int id, InfoHolder object) throws SQLException {
        if (id == 101 || id == 201 && object instanceof QueryInfo && ((QueryInfo) object).isClosed())
            connections.removeElement(object);
        if (parent != null)
            parent.doTransaction(id, object);
    }

    public String toString() {
        return service.url;
    }
}
