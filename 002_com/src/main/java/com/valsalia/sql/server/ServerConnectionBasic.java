package com.valsalia.sql.server;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TransactionListener;

/**
 * A service for a URL without a server part: it runs inside the registry's JVM and is reached only
 * by the registry's remote-control clients; starting and stopping it only changes its state.
 */
public class ServerConnectionBasic extends RemoteService {
    public ServerConnectionBasic(int id, int port, int serviceType, ConnectionInfo info, TransactionListener listener,
            String displayName, boolean autorun, boolean logEnabled, String logFile) {
        super(id, port, serviceType, info, listener, displayName, autorun, logEnabled, logFile);
    }
}
