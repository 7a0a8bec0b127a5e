package com.valsalia.global;

import java.util.Arrays;

/**
 * Chained hash table. Keys are compared by value: byte arrays by their contents and, when the
 * table ignores case, strings without regard to case.
 */
public class BucketTable {
    protected transient BucketEntry[] table;
    protected transient int count;
    protected int threshold;
    private final boolean ignoreCase;

    public BucketTable() {
        this(11);
    }

    public BucketTable(int capacity) {
        this(capacity, false);
    }

    public BucketTable(int capacity, boolean ignoreCase) {
        if (capacity < 1)
            capacity = 1;
        table = new BucketEntry[capacity];
        threshold = (int) (capacity * 0.75f);
        this.ignoreCase = ignoreCase;
    }

    private int hashOf(Object key) {
        if (key instanceof byte[])
            return Arrays.hashCode((byte[]) key);
        if (ignoreCase && key instanceof String)
            return foldedHash((String) key);
        return key.hashCode();
    }

    private static int foldedHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length();) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    private boolean same(Object a, Object b) {
        if (a == b)
            return true;
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (ignoreCase && a instanceof String && b instanceof String)
            return ((String) a).equalsIgnoreCase((String) b);
        return a.equals(b);
    }

    public synchronized int size() {
        return count;
    }

    protected void rehash() {
        BucketEntry[] old = table;
        BucketEntry[] grown = new BucketEntry[old.length * 2 + 1];
        for (int i = old.length; i-- > 0;) {
            for (BucketEntry e = old[i]; e != null;) {
                BucketEntry next = e.next;
                int idx = (e.hash & 0x7FFFFFFF) % grown.length;
                e.next = grown[idx];
                grown[idx] = e;
                e = next;
            }
        }
        table = grown;
        threshold = (int) (grown.length * 0.75f);
    }

    public synchronized Object get(Object key) {
        int hash = hashOf(key);
        for (BucketEntry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next)
            if (e.hash == hash && same(e.key, key))
                return e.value;
        return null;
    }

    public synchronized boolean contains(Object key) {
        int hash = hashOf(key);
        for (BucketEntry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next)
            if (e.hash == hash && same(e.key, key))
                return true;
        return false;
    }

    /** Stores value under key and returns the value it replaced, or null. */
    public synchronized Object put(Object key, Object value) {
        int hash = hashOf(key);
        int idx = (hash & 0x7FFFFFFF) % table.length;
        for (BucketEntry e = table[idx]; e != null; e = e.next)
            if (e.hash == hash && same(e.key, key)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        table[idx] = new BucketEntry(hash, key, value, table[idx]);
        count++;
        return null;
    }

    protected void insertEntry(Object key, Object value) {
        put(key, value);
    }

    /** Stores value only where key has none; returns the value already there, or null. */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Object old = get(key);
        if (old == null)
            put(key, value);
        return old;
    }

    public synchronized void putAll(BucketTable other) {
        for (int i = 0; i < other.table.length; i++)
            for (BucketEntry e = other.table[i]; e != null; e = e.next)
                put(e.key, e.value);
    }

    public synchronized Object remove(Object key) {
        int hash = hashOf(key);
        int idx = (hash & 0x7FFFFFFF) % table.length;
        for (BucketEntry e = table[idx], prev = null; e != null; prev = e, e = e.next)
            if (e.hash == hash && same(e.key, key)) {
                if (prev != null)
                    prev.next = e.next;
                else
                    table[idx] = e.next;
                count--;
                return e.value;
            }
        return null;
    }

    public synchronized void clear() {
        Arrays.fill(table, null);
        count = 0;
    }

    public synchronized Object[] keys() {
        Object[] keys = new Object[count];
        int n = 0;
        for (int i = 0; i < table.length; i++)
            for (BucketEntry e = table[i]; e != null; e = e.next)
                keys[n++] = e.key;
        return keys;
    }

    public synchronized Object[] values() {
        Object[] values = new Object[count];
        int n = 0;
        for (int i = 0; i < table.length; i++)
            for (BucketEntry e = table[i]; e != null; e = e.next)
                values[n++] = e.value;
        return values;
    }
}
