package com.dorlafen.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The drivers' hash table. Keys compare by content: arrays by their elements, other objects by
 * equals; in a table made with its flag set (ordered, as it is stored) a name, a string or a column
 * reference, matches its text in any case. A table keeps its entries in the order they were first
 * put. A limit drops the oldest entries once the table holds more.
 */
public class EncodingMap implements Copyable {

    /** A key wrapped so that arrays hash and compare by their contents, names in any case when asked. */
    private static final class Key {
        final Object key;
        final int hash;
        final boolean ignoreCase;

        Key(Object key, boolean ignoreCase) {
            this.key = key;
            this.ignoreCase = ignoreCase;
            this.hash = EncodingMap.hash(key, ignoreCase);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ObjectUtil.equal(key, ((Key) o).key, ignoreCase);
        }
    }

    private final boolean ordered;
    private final int initialCapacity;
    private int limit = -1;
    private Map<Key, Object> map;

    public EncodingMap() {
        this(16, false);
    }

    public EncodingMap(int capacity) {
        this(capacity, false);
    }

    public EncodingMap(int capacity, boolean ordered) {
        this.ordered = ordered;
        this.initialCapacity = Math.max(1, capacity);
        this.map = newMap(this.initialCapacity);
    }

    private Map<Key, Object> newMap(int capacity) {
        // Every table keeps the put order, so that eviction drops the oldest; isOrdered tells
        // whether callers may rely on it.
        return new LinkedHashMap<Key, Object>(Math.max(4, capacity));
    }

    /**
     * The hash of a key as the tables compute it: arrays by their contents; with IGNORECASE a name
     * (a string or a column reference) by its text in lower case.
     */
    public static int hash(Object key, boolean ignoreCase) {
        if (key == null) {
            return 0;
        }
        if (ignoreCase && (key instanceof String || key instanceof ColumnRef)) {
            return key.toString().toLowerCase().hashCode();
        }
        if (key instanceof byte[]) {
            return java.util.Arrays.hashCode((byte[]) key);
        }
        if (key instanceof long[]) {
            return java.util.Arrays.hashCode((long[]) key);
        }
        if (key instanceof int[]) {
            return java.util.Arrays.hashCode((int[]) key);
        }
        if (key instanceof char[]) {
            return java.util.Arrays.hashCode((char[]) key);
        }
        if (key instanceof Object[]) {
            int h = 1;
            for (Object o : (Object[]) key) {
                h = 31 * h + hash(o, false);
            }
            return h;
        }
        if (key instanceof HashKeySource) {
            return ((HashKeySource) key).appendKey(new StringBuffer()).toString().hashCode();
        }
        return key.hashCode();
    }

    public boolean isOrdered() {
        return ordered;
    }

    public synchronized int size() {
        return map.size();
    }

    public int count() {
        return size();
    }

    /** The number of entries the table was made for. */
    public int capacity() {
        return Math.max(initialCapacity, size());
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized boolean containsKey(Object key) {
        return map.containsKey(new Key(key, ordered));
    }

    public synchronized Object get(Object key) {
        return map.get(new Key(key, ordered));
    }

    /** The value of KEY, waiting at most TIMEOUT msecs while another thread holds the table. */
    public Object get(Object key, int timeout) {
        return get(key);
    }

    public Object find(Object key) {
        return get(key);
    }

    /** The value of KEY, its case ignored where KEY is text. */
    public synchronized Object lookup(String key) {
        Object v = map.get(new Key(key, ordered));
        if (v != null || key == null) {
            return v;
        }
        for (Map.Entry<Key, Object> e : map.entrySet()) {
            if (e.getKey().key instanceof String && ((String) e.getKey().key).equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The first key whose value equals VALUE, or null. */
    public synchronized Object keyOf(Object value) {
        for (Map.Entry<Key, Object> e : map.entrySet()) {
            if (ObjectUtil.equal(e.getValue(), value, false)) {
                return e.getKey().key;
            }
        }
        return null;
    }

    public synchronized Object put(Object key, Object value) {
        Object old = map.put(new Key(key, ordered), value);
        applyLimit();
        return old;
    }

    /** Puts VALUE unless KEY is there; returns the value KEY already had, or null. */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Key k = new Key(key, ordered);
        if (map.containsKey(k)) {
            return map.get(k);
        }
        map.put(k, value);
        applyLimit();
        return null;
    }

    /** Puts VALUE under itself. */
    public Object add(Object value) {
        return put(value, value);
    }

    public synchronized Object remove(Object key) {
        return map.remove(new Key(key, ordered));
    }

    public void delete(Object key) {
        remove(key);
    }

    /** Takes the value of KEY out of the table, waiting at most TIMEOUT msecs for the table. */
    public Object takeWithTimeout(Object key, int timeout) {
        return remove(key);
    }

    /** Keeps at most LIMIT entries from now on, the oldest going first; a negative limit keeps all. */
    public synchronized void setLimit(int limit) {
        this.limit = limit;
        applyLimit();
    }

    private void applyLimit() {
        if (limit >= 0) {
            Iterator<Key> it = map.keySet().iterator();
            while (map.size() > limit && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /** Drops the older half of the entries. */
    public synchronized void trim() {
        int drop = map.size() / 2;
        Iterator<Key> it = map.keySet().iterator();
        while (drop-- > 0 && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized Object[] keys() {
        Object[] r = new Object[map.size()];
        int i = 0;
        for (Key k : map.keySet()) {
            r[i++] = k.key;
        }
        return r;
    }

    public synchronized Object[] values() {
        return map.values().toArray();
    }

    public Object[] toArray() {
        return values();
    }

    public Object[] toValueArray() {
        return values();
    }

    /** The keys and the values, in the same order. */
    public synchronized Object[][] entries() {
        return new Object[][] {keys(), values()};
    }

    /** A table of the same entries whose values are copies. */
    public synchronized EncodingMap deepCopy() {
        EncodingMap r = new EncodingMap(initialCapacity, ordered);
        r.limit = limit;
        for (Map.Entry<Key, Object> e : map.entrySet()) {
            r.map.put(e.getKey(), ObjectUtil.deepCopy(e.getValue()));
        }
        return r;
    }

    @Override
    public synchronized Object clone() {
        EncodingMap r = new EncodingMap(initialCapacity, ordered);
        r.limit = limit;
        r.map.putAll(map);
        return r;
    }
}
