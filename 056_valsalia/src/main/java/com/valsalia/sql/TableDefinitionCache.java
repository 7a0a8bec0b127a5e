package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A connection's table layouts, kept under the key of their table (a table file path with the lock
 * size it is opened with, or a virtual source's name), so that later opens skip parsing them.
 * Virtual sources, which have no file, live only here.
 */
public class TableDefinitionCache {

    /** Names of the virtual sources defined on any connection. */
    private static final Set<String> virtualNames = new HashSet<String>();

    /** Whether name is a virtual source's (defined on some connection and not dropped). */
    public static boolean isVirtual(String name) {
        synchronized (virtualNames) {
            return virtualNames.contains(name);
        }
    }

    private final Map<String, Object> layouts = new LinkedHashMap<String, Object>();

    public synchronized Object get(String key) {
        return layouts.get(key);
    }

    /** The layout cached for that file path, under any lock size. */
    public synchronized Object getByPath(String path) {
        Object layout = layouts.get(path);
        if (layout != null) {
            return layout;
        }
        for (Map.Entry<String, Object> e : layouts.entrySet()) {
            String key = e.getKey();
            int bar = key.lastIndexOf('|');
            if (bar >= 0 && key.substring(0, bar).equals(path)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Caches the layout; an existing one is replaced only where replace is set. */
    public synchronized void put(boolean replace, String key, Object layout) {
        if (replace || !layouts.containsKey(key)) {
            layouts.put(key, layout);
        }
    }

    /** Caches a created table's layout; with ifNotExist an existing one stays. */
    public void register(boolean ifNotExist, String key, Object layout) {
        put(!ifNotExist, key, layout);
    }

    /**
     * Defines a virtual source: its layout is only cached, no file is written, so none counts as
     * created (0). It fails where the name is defined already, unless ifNotExist is set.
     */
    public synchronized int define(boolean ifNotExist, String name, Object layout) throws SQLException {
        if (layouts.containsKey(name)) {
            if (ifNotExist) {
                return 0;
            }
            throw ErrorFactory.create("Failed to define " + name + " because it exists.", 245760);
        }
        layouts.put(name, layout);
        synchronized (virtualNames) {
            virtualNames.add(name);
        }
        return 0;
    }

    public synchronized Object remove(String key) {
        return layouts.remove(key);
    }

    /**
     * Drops a virtual source's definition. No file is deleted, so none counts (0); a name that is
     * not defined fails unless ifExists is set.
     */
    public synchronized int purge(boolean ifExists, String name) throws SQLException {
        if (layouts.remove(name) == null && !ifExists) {
            throw ErrorFactory.create("Failed to drop " + name + " because it doesn't exist.", 212992);
        }
        synchronized (virtualNames) {
            virtualNames.remove(name);
        }
        return 0;
    }

    /** Whether the name is a virtual source's, defined through define. */
    public static boolean isRegistered(String name) {
        synchronized (virtualNames) {
            return virtualNames.contains(name);
        }
    }
}
