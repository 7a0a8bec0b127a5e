package com.dorlafen.global;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** A cache that drops the entries used least recently once it holds more than its size. */
public class LruCache {
    private int maxSize;
    private final LinkedHashMap<Object, Object> entries = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
            return size() > maxSize;
        }
    };

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    private static Object key(Object k) {
        return k instanceof long[] ? Arrays.asList(box((long[]) k)) : k;
    }

    private static Long[] box(long[] a) {
        Long[] b = new Long[a.length];
        for (int i = 0; i < a.length; i++) {
            b[i] = a[i];
        }
        return b;
    }

    public synchronized Object get(Object k) {
        return entries.get(key(k));
    }

    public synchronized Object put(Object k, Object v) {
        return entries.put(key(k), v);
    }

    public synchronized Object remove(Object k) {
        return entries.remove(key(k));
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trimTo(maxSize);
    }

    /** Drops the oldest entries until at most n remain; returns the cache. */
    public synchronized LruCache trimTo(int n) {
        java.util.Iterator<Object> it = entries.keySet().iterator();
        while (entries.size() > n && it.hasNext()) {
            it.next();
            it.remove();
        }
        return this;
    }
}
