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
    private final HashSet<String> opening = new HashSet<String>();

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
            opening.add(name);
        }
        try {
            Object created = factory.create(name, error, table, mode, config, this);
            if (created instanceof LockedResource)
                put(name, (LockedResource) created);
            return created;
        } finally {
            synchronized (this) {
                opening.remove(name);
                notifyAll();
            }
        }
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
        while (reserved.contains(name) || !unused && opening.contains(name)
                || unused && open.containsKey(name) && open.get(name).isInUse()) {
            // Another thread's open of name ends in acquire's finally, so it is waited for
            // beyond timeout (0 unless a caller sets it).
            boolean opened = !unused && opening.contains(name);
            long left = end - System.currentTimeMillis();
            if (left <= 0 && !opened)
                return false;
            try {
                wait(Math.max(left, 0));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
