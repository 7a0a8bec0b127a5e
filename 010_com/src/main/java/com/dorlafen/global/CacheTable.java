package com.dorlafen.global;

/**
 * The table of FileCache: files by path, a LockMarker standing for a path that a caller holds.
 */
public class CacheTable extends EncodingMap {
    public CacheTable(int capacity, boolean ordered) {
        super(capacity, ordered);
    }

    /**
     * The value of KEY; when there is none, a LockMarker of TIMEOUT is put in its place and null
     * is returned, so that the caller now holds the key.
     */
    public synchronized Object getOrPut(String key, int timeout) {
        Object current = get(key);
        if (current == null) {
            put(key, new LockMarker(timeout));
        }
        return current;
    }
}
