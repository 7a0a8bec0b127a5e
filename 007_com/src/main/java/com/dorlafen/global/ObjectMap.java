package com.dorlafen.global;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map of objects that keeps the order in which keys were first put. With ignoreCase, String
 * keys match without regard to case; the map keeps the key as it was first given.
 */
public class ObjectMap implements java.io.Serializable {
    private final LinkedHashMap map;
    private final boolean ignoreCase;

    public ObjectMap() {
        this(16, false);
    }

    public ObjectMap(int capacity) {
        this(capacity, false);
    }

    public ObjectMap(int capacity, boolean ignoreCase) {
        this.map = new LinkedHashMap(Math.max(capacity, 4));
        this.ignoreCase = ignoreCase;
    }

    private Object key(Object k) {
        return ignoreCase && k instanceof String ? new Folded((String) k) : k;
    }

    private static Object unkey(Object k) {
        return k instanceof Folded ? ((Folded) k).text : k;
    }

    public synchronized Object get(Object k) {
        return map.get(key(k));
    }

    public Object lookup(Object k) {
        return get(k);
    }

    public synchronized boolean containsKey(Object k) {
        return map.containsKey(key(k));
    }

    public boolean contains(Object k) {
        return containsKey(k);
    }

    /** Puts the value; the value the key had before, or null. */
    public synchronized Object put(Object k, Object value) {
        Object fk = key(k);
        Object old = map.get(fk);
        map.put(fk, value);
        return old;
    }

    public Object store(Object k, Object value) {
        return put(k, value);
    }

    /** Adds the key as a member of the set the map stands for. */
    public void add(Object k) {
        put(k, k);
    }

    public synchronized Object remove(Object k) {
        return map.remove(key(k));
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized Object[] keys() {
        Object[] a = new Object[map.size()];
        int i = 0;
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            a[i++] = unkey(it.next());
        }
        return a;
    }

    public synchronized Object[] values() {
        return map.values().toArray();
    }

    public Object[] toArray() {
        return values();
    }

    /** A map of the same entries that changes apart from this one. */
    public synchronized ObjectMap copy() {
        ObjectMap c = new ObjectMap(map.size(), ignoreCase);
        c.map.putAll(map);
        return c;
    }

    /** The keys and the values, paired by position. */
    public synchronized Object[][] toArrays() {
        Object[] k = new Object[map.size()];
        Object[] v = new Object[map.size()];
        int i = 0;
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry e = (Map.Entry) it.next();
            k[i] = unkey(e.getKey());
            v[i] = e.getValue();
        }
        return new Object[][] { k, v };
    }

    /** A String key that equals another regardless of case. */
    private static final class Folded implements java.io.Serializable {
        final String text;
        private final String folded;

        Folded(String text) {
            this.text = text;
            this.folded = text.toUpperCase(java.util.Locale.ROOT);
        }

        public boolean equals(Object o) {
            return o instanceof Folded && ((Folded) o).folded.equals(folded);
        }

        public int hashCode() {
            return folded.hashCode();
        }
    }
}
