package com.valsalia.sql.common;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver context every connection of this JVM is opened with: the connections open now.
 */
public class ConnectionPool {

    private final List<Connection> open = new ArrayList<>();

    public synchronized void add(Connection connection) {
        open.add(connection);
    }

    public synchronized void remove(Connection connection) {
        open.remove(connection);
    }

    public synchronized int size() {
        return open.size();
    }
}
