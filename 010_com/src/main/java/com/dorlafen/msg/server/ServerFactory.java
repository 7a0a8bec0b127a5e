package com.dorlafen.msg.server;

import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageContext;

import java.sql.SQLException;

/**
 * What a service host needs from its console: the settings a service URL stands for, the names
 * and log lines of the events, and where the host's properties are kept.
 */
public interface ServerFactory
{
    MessageContext parseUrl(String url) throws SQLException;

    String describeEvent(int eventType);

    /** The log line of EVENT, or "" for an event that isn't logged. */
    String formatLogEntry(int eventType, Event event);

    void saveProperties(ServiceHost host);
}
