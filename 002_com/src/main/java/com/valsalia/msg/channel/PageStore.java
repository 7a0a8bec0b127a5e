package com.valsalia.msg.channel;

import com.valsalia.collect.ObjectList;

/**
 * The registry's link to the registry of another host, opened for one user: it takes the requests
 * that are sent there in order, until it is closed.
 */
public class PageStore {
    /** host:user, the key of the link in the registry's cache. */
    final String key;
    private final ServiceRegistry registry;
    private final String host;
    private final String user;
    private final String authKey;
    private final ObjectList pending;
    private boolean closed;

    public PageStore(ServiceRegistry registry, String key, String host, String user, int capacity, String authKey) {
        this.registry = registry;
        this.key = key;
        this.host = host;
        this.user = user;
        this.authKey = authKey;
        this.pending = new ObjectList(capacity);
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public synchronized void send(Request request) {
        if (!closed)
            pending.add(request);
    }

    /** The requests sent and not yet taken, oldest first. */
    public synchronized Object[] takeRequests() {
        Object[] r = pending.toArray();
        pending.clear();
        return r;
    }

    public synchronized void close() {
        if (closed)
            return;
        closed = true;
        pending.clear();
        registry.removeConnection(this);
    }

    public boolean isClosed() {
        return closed;
    }
}
