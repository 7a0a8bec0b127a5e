package com.valsalia.global;

/**
 * Objects kept by key in a hash table of chained RowSource entries. The table has a power-of-two
 * size: an entry sits in bucket (hash &amp; mask), and the table doubles once count reaches
 * threshold. It does not evict on its own: callers check size() and call evictOldest(). Every
 * access is synchronized, so a cache shared between threads (the callers pass true for those)
 * needs no outer lock.
 */
public class KeyedCache {

    protected RowSource[] table;
    protected int count;
    protected int mask;
    protected int threshold;
    private long puts;

    public KeyedCache() {
        this(16);
    }

    public KeyedCache(int initialCapacity) {
        this(initialCapacity, false);
    }

    public KeyedCache(int initialCapacity, boolean shared) {
        int capacity = 1;
        while (capacity < initialCapacity) {
            capacity <<= 1;
        }
        resize(capacity);
    }

    private void resize(int capacity) {
        RowSource[] old = table;
        table = new RowSource[capacity];
        mask = capacity - 1;
        threshold = capacity * 3 / 4;
        if (old != null) {
            for (int i = 0; i < old.length; i++) {
                for (RowSource e = old[i]; e != null;) {
                    RowSource next = e.next;
                    e.next = table[e.hash & mask];
                    table[e.hash & mask] = e;
                    e = next;
                }
            }
        }
    }

    /**
     * Doubles the table.
     */
    protected void rehash() {
        resize(table.length * 2);
    }

    private RowSource find(Object key) {
        int hash = key.hashCode();
        for (RowSource e = table[hash & mask]; e != null; e = e.next) {
            if (e.hash == hash && key.equals(e.key)) {
                return e;
            }
        }
        return null;
    }

    public synchronized Object get(Object key) {
        RowSource e = find(key);
        return e == null ? null : e.value;
    }

    /**
     * @return the object that the key held before, or null.
     */
    public synchronized Object put(Object key, Object value) {
        RowSource e = find(key);
        if (e != null) {
            Object old = e.value;
            e.value = value;
            return old;
        }
        if (count >= threshold) {
            rehash();
        }
        int hash = key.hashCode();
        e = new RowSource(hash, key, value, table[hash & mask]);
        e.order = ++puts;
        table[hash & mask] = e;
        count++;
        return null;
    }

    /**
     * Puts the value only when the key holds nothing.
     *
     * @return the object that the key already held, or null when the value was put.
     */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Object old = get(key);
        if (old == null) {
            put(key, value);
        }
        return old;
    }

    /**
     * @return the removed object, or null when the key held nothing.
     */
    public synchronized Object remove(Object key) {
        int index = key.hashCode() & mask;
        for (RowSource e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.hash == key.hashCode() && key.equals(e.key)) {
                if (prev == null) {
                    table[index] = e.next;
                } else {
                    prev.next = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public synchronized int size() {
        return count;
    }

    public synchronized Object[] keys() {
        Object[] keys = new Object[count];
        int n = 0;
        for (int i = 0; i < table.length; i++) {
            for (RowSource e = table[i]; e != null; e = e.next) {
                keys[n++] = e.key;
            }
        }
        return keys;
    }

    public synchronized Object[] values() {
        Object[] values = new Object[count];
        int n = 0;
        for (int i = 0; i < table.length; i++) {
            for (RowSource e = table[i]; e != null; e = e.next) {
                values[n++] = e.value;
            }
        }
        return values;
    }

    public synchronized void clear() {
        table = new RowSource[table.length];
        count = 0;
    }

    /**
     * Removes the entry that put added first.
     */
    public synchronized void evictOldest() {
        RowSource oldest = null;
        for (int i = 0; i < table.length; i++) {
            for (RowSource e = table[i]; e != null; e = e.next) {
                if (oldest == null || e.order < oldest.order) {
                    oldest = e;
                }
            }
        }
        if (oldest != null) {
            remove(oldest.key);
        }
    }
}
