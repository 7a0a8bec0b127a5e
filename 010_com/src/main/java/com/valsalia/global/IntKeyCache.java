package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Byte blocks by int key, holding at most MAXBYTES bytes and MAXENTRIES blocks; the least
 * recently used go first.
 */
public class IntKeyCache {
    private final int maxBytes;
    private int bytes;
    private final LinkedHashMap<Integer, byte[]> map;

    public IntKeyCache(final int maxBytes, final int maxEntries) {
        this.maxBytes = maxBytes;
        this.map = new LinkedHashMap<Integer, byte[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, byte[]> eldest) {
                if (size() > maxEntries || IntKeyCache.this.bytes > IntKeyCache.this.maxBytes) {
                    IntKeyCache.this.bytes -= eldest.getValue().length;
                    return true;
                }
                return false;
            }
        };
    }

    public synchronized byte[] get(int key) {
        return map.get(key);
    }

    public synchronized void put(int key, byte[] block) {
        byte[] old = map.remove(key);
        if (old != null) {
            bytes -= old.length;
        }
        bytes += block.length;
        map.put(key, block);
    }

    /** The bytes held. */
    public synchronized int usage() {
        return bytes;
    }

    public synchronized void clear() {
        map.clear();
        bytes = 0;
    }
}
