package com.dorlafen.msg.server;

import java.sql.SQLException;

import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.EventTarget;

/**
 * What a service host asks of its factory: parsing a service URL, creating the service, the
 * columns that describe a connection, the text logged for an event, and saving the host's
 * settings after a change.
 */
public interface ServerOptions {
    ConnectionProperties parseUrl(String url) throws SQLException;

    ConnectionPool createConnection(ServiceHost server, int type, int id, int weight, ConnectionProperties info,
            EventTarget listener, String name, boolean autoStart, boolean logMessage, String logName) throws SQLException;

    String[] getColumnNames();

    int getColumnCount();

    int getColumnType(int column);

    Object getValueAt(AbstractChannel connection, int column);

    String formatLogEntry(int eventId, Endpoint source);

    void saveProperties(ServiceHost server);
}
