package com.dorlafen.msg.server;

/**
 * Told when a ServiceManager's server configuration and pending services come and go.
 */
public interface ServerConfigListener {
    void onServerConfigAdded(HandleRegistry config);

    void onServerConfigRemoved(HandleRegistry config);

    void onServiceAdded(PendingService service);

    void onServiceRemoved(PendingService service);
}
