package com.dorlafen.global;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named locks of this JVM, each with a value: acquire waits for the name and gives its value,
 * release lets it go.
 */
public class LockTable {
    private final Map<String, Object> values;
    private final Map<String, Thread> holders;

    public LockTable(int capacity, boolean ignoreCase) {
        values = ignoreCase ? new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER) : new HashMap<String, Object>(capacity);
        holders = ignoreCase ? new TreeMap<String, Thread>(String.CASE_INSENSITIVE_ORDER) : new HashMap<String, Thread>();
    }

    /** Locks name and returns its value; {@link Sentinels#TIMEOUT} after timeout milliseconds. */
    public synchronized Object acquire(String name, int timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        Thread me = Thread.currentThread();
        while (holders.get(name) != null && holders.get(name) != me) {
            long wait = deadline - System.currentTimeMillis();
            if (wait <= 0) {
                return Sentinels.TIMEOUT;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return Sentinels.TIMEOUT;
            }
        }
        holders.put(name, me);
        return values.get(name);
    }

    public synchronized void put(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public synchronized void release(String name) {
        holders.remove(name);
        notifyAll();
    }
}
