package com.valsalia.msg.channel;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TransactionListener;

import java.sql.SQLException;

/**
 * What the registry takes from the driver: it parses service URLs, builds the service for each,
 * and names and formats what the admin window shows and the logs record.
 */
public interface AdminProvider {
    ConnectionInfo openConnection(String url) throws SQLException;

    RemoteService createRemoteConnection(ServiceRegistry registry, int id, int port, int serviceType,
            ConnectionInfo info, TransactionListener listener, String displayName, boolean autorun,
            boolean log, String logFile) throws SQLException;

    /** The column names of the connection table. */
    String[] listNames();

    /** The column of the connection table that holds the connection's id. */
    int getIdColumn();

    /** One cell of the connection table. */
    Object readValue(ConnectionHandle connection, int column);

    /** The word for an event code. */
    String getMessage(int event);

    /** The log line of an event. */
    String getRemoteMessage(int event, GetServerInterface source);
}
