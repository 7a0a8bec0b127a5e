package com.valsalia.storage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The open resources (tables) by name. acquire hands out the one kept under a name, locked again
 * at the caller's level, or opens one through the factory; a resource registers itself here on
 * release (LockedResource.register) and leaves on deregister. reserve keeps a name from being
 * opened while its files are created.
 */
public class TablePool implements ResourceManager {
    private final TableFactory factory;
    private final HashMap<String, LockedResource> open = new HashMap<String, LockedResource>();
    private final HashSet<String> reserved = new HashSet<String>();

    public TablePool(TableFactory factory) {
        this.factory = factory;
    }

    /**
     * The resource named name, or a new one from the factory; null when the name stays reserved
     * beyond the options' lock timeout.
     */
    public Object acquire(String name, int error, Object table, int mode, ConnectionConfig config)
            throws SQLException {
        synchronized (this) {
            if (!awaitFree(name, config.lockTimeout, false))
                return null;
            LockedResource resource = open.get(name);
            if (resource != null && !resource.isClosed()) {
                resource.acquireLock(mode);
                return resource;
            }
            open.remove(name);
        }
        Object created = factory.create(name, error, table, mode, config, this);
        if (created instanceof LockedResource)
            put(name, (LockedResource) created);
        return created;
    }

    /**
     * Reserves name until release(name); false when it stays reserved or in use beyond timeout
     * milliseconds.
     */
    public synchronized boolean reserve(String name, int timeout) {
        if (!awaitFree(name, timeout, true))
            return false;
        reserved.add(name);
        return true;
    }

    public synchronized void release(String name) {
        reserved.remove(name);
        notifyAll();
    }

    public synchronized void put(String path, LockedResource resource) {
        open.put(path, resource);
    }

    public synchronized void remove(LockedResource resource) {
        open.values().remove(resource);
        notifyAll();
    }

    /** Closes and forgets every resource; a failing close doesn't keep the others open. */
    public void clear() {
        ArrayList<LockedResource> resources;
        synchronized (this) {
            resources = new ArrayList<LockedResource>(open.values());
            open.clear();
        }
        for (LockedResource resource : resources) {
            try {
                resource.clearLocks();
                resource.invalidate();
            } catch (SQLException ignored) {
            }
        }
    }

    private boolean awaitFree(String name, int timeout, boolean unused) {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (reserved.contains(name) || unused && open.containsKey(name) && open.get(name).isInUse()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
