package com.dorlafen.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The records read last, by record number, up to a fixed count; the eldest goes first.
 */
public class RowCache {
    private final Map<Integer, Object> rows;

    public RowCache(final int capacity) {
        rows = new LinkedHashMap<Integer, Object>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized void put(int recordNumber, Object record) {
        rows.put(Integer.valueOf(recordNumber), record);
    }

    public synchronized Object get(int recordNumber) {
        return rows.get(Integer.valueOf(recordNumber));
    }

    public synchronized void remove(int recordNumber) {
        rows.remove(Integer.valueOf(recordNumber));
    }

    public synchronized void clear() {
        rows.clear();
    }
}
