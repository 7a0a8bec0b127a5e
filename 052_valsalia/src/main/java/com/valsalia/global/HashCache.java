package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Set of HashEntry objects found by an equal probe, oldest first.
 */
public class HashCache {
    private final LinkedHashMap entries;

    public HashCache(int capacity) {
        entries = new LinkedHashMap(capacity);
    }

    /**
     * The cached entry equal to probe, or null.
     */
    public synchronized Object get(Object probe) {
        return entries.get(probe);
    }

    /**
     * Adds the entry, replacing an equal one.
     */
    public synchronized void add(HashEntry entry) {
        entries.remove(entry);
        entries.put(entry, entry);
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Removes and returns the entry added first, or null when empty.
     */
    public synchronized Object removeOldest() {
        Iterator it = entries.keySet().iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object oldest = it.next();
        it.remove();
        return oldest;
    }
}
