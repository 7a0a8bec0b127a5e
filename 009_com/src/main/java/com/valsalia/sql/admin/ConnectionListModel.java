/*
 * Concrete event logger that takes its column names, count and id mapping from ConnectionHandle,
 * reads one column value at a time from a ClientSession, and creates a remote or local service
 * instance depending on whether the parsed settings name a host.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.ConnectionSettings;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.TransactionListener;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.server.LocalServiceInstance;
import com.valsalia.sql.server.RemoteServiceInstance;

import java.sql.SQLException;

public class ConnectionListModel extends AdminEventLogger {

    public ConnectionListModel() {
    }

    @Override
    public String[] getNames() {
        return ConnectionHandle.COLUMN_NAMES;
    }

    @Override
    public int getCount() {
        return ConnectionHandle.getCount();
    }

    @Override
    public int mapId(int id) {
        return ConnectionHandle.mapId(id);
    }

    /**
     * Columns 0 to 6 give url, status text, timestamp text, port number, kind, host and port; any
     * other column index gives an empty string.
     */
    @Override
    public Object fetchResponse(ClientSession conn, int column) {
        switch(column) {
            case 0:
                return conn.getUrl();
            case 1:
                try {
                    // A SQLException while reading the status is returned as the text " error "
                    // instead of propagating, so the rest of the row can still be built.
                    return conn.getStatusText();
                }
                catch (SQLException ex) {
                    return " error ";
                }
            case 2:
                return conn.getTimestamp().toString();
            case 3:
                return new Integer(conn.getPortNumber());
            case 4:
                return new Integer(conn.getKind());
            case 5:
                return conn.getHost();
            case 6:
                // A null port gives an empty string rather than a number.
                if (conn.getPort() != null) {
                    return new Integer(conn.getPort());
                }
                else {
                    return "";
                }
        }
        
        return "";
    }

    @Override
    public ServiceInstance createConnection(ServiceHost parent,
            int connType, 
            int remotePort,
            int bufferSize,
            ConnectionSettings settings,
            TransactionListener admin,
            String description,
            boolean readOnly,
            boolean useTimeout,
            String initStmt
            ) throws SQLException {
        // A non-null host selects RemoteServiceInstance, which also receives the parent host.
        // Otherwise LocalServiceInstance is built from the same arguments without the parent.
        if (settings.host != null) {
            return new RemoteServiceInstance(parent, connType, remotePort,
                bufferSize, settings, admin, description, readOnly, useTimeout,
                initStmt);
        }
        else {
            return new LocalServiceInstance(connType, remotePort,
                bufferSize, settings, admin, description, readOnly, useTimeout,
                initStmt);
        }
    }
    
}
