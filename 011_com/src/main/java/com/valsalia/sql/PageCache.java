package com.valsalia.sql;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rows read by an index, kept up to a byte budget; the least recently used go first.
 */
public class PageCache {
    private final int maxBytes;
    private int bytes;
    private final LinkedHashMap<Long, byte[]> rows = new LinkedHashMap<>(64, 0.75f, true);

    public PageCache(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public synchronized void put(long rowId, byte[] row) {
        byte[] old = rows.put(rowId, row);
        bytes += row.length - (old == null ? 0 : old.length);
        while (bytes > maxBytes && !rows.isEmpty()) {
            Map.Entry<Long, byte[]> eldest = rows.entrySet().iterator().next();
            bytes -= eldest.getValue().length;
            rows.remove(eldest.getKey());
        }
    }

    public synchronized byte[] get(long rowId) {
        return rows.get(rowId);
    }

    public synchronized void clear() {
        rows.clear();
        bytes = 0;
    }
}
