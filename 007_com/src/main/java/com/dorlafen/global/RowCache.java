package com.dorlafen.global;

/** Parsed rows kept by their file offset, the oldest dropped beyond the limit. */
public class RowCache {
    private final LruCache rows;

    public RowCache(int initialSize, int limit) {
        rows = new LruCache(limit);
    }

    public Object get(long offset) {
        return rows.get(Long.valueOf(offset));
    }

    public void put(long offset, Object row) {
        rows.put(Long.valueOf(offset), row);
    }

    public void remove(long offset) {
        rows.remove(Long.valueOf(offset));
    }

    public void clear() {
        rows.trimTo(0);
    }
}
