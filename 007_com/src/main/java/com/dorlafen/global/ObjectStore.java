package com.dorlafen.global;

/** Objects kept by key, the oldest dropped beyond the limit. */
public class ObjectStore extends LruCache {
    public ObjectStore(int initialSize, int limit) {
        super(limit);
    }

    public synchronized void clear() {
        trimTo(0);
    }
}
