package com.dorlafen.global;

/** A cache whose lookups wait while another thread makes the value of a key (a {@link PendingEntry}). */
public class WaitingCache {
    private final ObjectMap entries;

    public WaitingCache(int capacity) {
        entries = new ObjectMap(capacity);
    }

    public synchronized Object get(Object key) {
        return entries.get(key);
    }

    public synchronized void put(Object key, Object value) {
        entries.put(key, value);
        notifyAll();
    }

    public synchronized Object remove(Object key) {
        Object o = entries.remove(key);
        notifyAll();
        return o;
    }

    public synchronized Object[] keys() {
        return entries.keys();
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void clear() {
        entries.clear();
        notifyAll();
    }

    /** The value of key, waiting up to timeout milliseconds while it is pending. */
    public synchronized Object lookup(String key, int timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        Object o = entries.get(key);
        while (o instanceof PendingEntry) {
            long wait = deadline - System.currentTimeMillis();
            if (wait <= 0) {
                return null;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            o = entries.get(key);
        }
        return o;
    }
}
