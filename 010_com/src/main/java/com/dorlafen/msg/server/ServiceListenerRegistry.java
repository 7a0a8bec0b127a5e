package com.dorlafen.msg.server;

/**
 * Keeps the cache listeners that hear of the services added and removed.
 */
public interface ServiceListenerRegistry
{
    void addCacheListener(ServiceListener l);

    void removeCacheListener(ServiceListener l);
}
