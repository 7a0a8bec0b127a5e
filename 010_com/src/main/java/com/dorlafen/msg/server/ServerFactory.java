package com.dorlafen.msg.server;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Server;

import java.sql.SQLException;

/**
 * What a service host needs from its console: the settings a service URL stands for, the service
 * made for them, the names and log lines of the events, where the host's properties are kept, and
 * the columns a table of the services' connections shows.
 */
public interface ServerFactory
{
    MessageContext parseUrl(String url) throws SQLException;

    String describeEvent(int eventType);

    /** The log line of EVENT, or "" for an event that isn't logged. */
    String formatLogEntry(int eventType, Event event);

    void saveProperties(ServiceHost host);

    /**
     * The service ID of HOST for the settings INFO: with TIMEOUT and STATE, its events going to
     * LISTENER, named NAME, started by itself when AUTOSTART, logging to LOGNAME when LOG.
     */
    Server createConnection(ServiceHost host, int id, int timeout, int state, MessageContext info, MessageListener listener,
        String name, boolean autoStart, boolean log, String logName) throws SQLException;

    /** The titles of the columns of the connections table. */
    String[] getColumnNames();

    int getColumnCount();

    int getColumnWidth(int col);

    /** The value CONNECTION shows in column COL. */
    Object getValueAt(MessageConnection connection, int col);
}
