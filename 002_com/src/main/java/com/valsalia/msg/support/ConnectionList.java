package com.valsalia.msg.support;

import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.RemoteService;

/** The connections a service has open, as they were when the list was made. */
public class ConnectionList {
    private final Object[] connections;

    public ConnectionList(RemoteService service) {
        connections = service == null ? new Object[0] : service.getConnections();
    }

    public int size() {
        return connections.length;
    }

    public ConnectionHandle get(int index) {
        return (ConnectionHandle) connections[index];
    }
}
