package com.valsalia.msg;

import java.sql.SQLException;

/**
 * A session of the message server: a connection opened for a service, joined to it (setServer)
 * when its opening event (200) reaches the server, and listed under its number, its type and the
 * name of its service.
 */
public interface Session extends RemoteConnection, GetServerInterface {
    int getId();

    int getSessionType();

    String getServiceName();

    ServiceImpl getServer();

    void setServer(ServiceImpl server) throws SQLException;

    /** A new session number, as a service is opened with one. */
    static int newId() {
        return IDS.incrementAndGet();
    }

    java.util.concurrent.atomic.AtomicInteger IDS = new java.util.concurrent.atomic.AtomicInteger();
}
