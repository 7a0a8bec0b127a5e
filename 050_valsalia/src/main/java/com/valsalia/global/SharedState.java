package com.valsalia.global;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Numbers by name: column and field indexes, charset kinds. get, lookup and indexOf give
 * Integer.MIN_VALUE for a name that has none, as TableIndex and UniqueIndex test it (-1 and -2 are
 * names' numbers: _rowid_ and RECNO()). With ignoreCase, string names match whatever their case.
 */
public class SharedState {
    private final boolean ignoreCase;
    private final HashMap<Object, Integer> map;

    public SharedState(int capacity) {
        this(capacity, false);
    }

    public SharedState(int capacity, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        map = new HashMap<>(Math.max(capacity, 1));
    }

    private Object keyOf(Object key) {
        if (key instanceof byte[])
            return ByteBuffer.wrap((byte[]) key);
        if (ignoreCase && key instanceof String)
            return ((String) key).toLowerCase();
        return key;
    }

    public int get(Object key) {
        Integer v = map.get(keyOf(key));
        return v == null ? Integer.MIN_VALUE : v;
    }

    public int lookup(Object key) {
        return get(key);
    }

    public int indexOf(Object key) {
        return get(key);
    }

    /** The number the name had before, Integer.MIN_VALUE when it was new (UniqueIndex.addKey). */
    public int put(Object key, int value) {
        Integer v = map.put(keyOf(key), value);
        return v == null ? Integer.MIN_VALUE : v;
    }

    public void register(Object key, int value) {
        put(key, value);
    }

    /** The names held (lower case where case is ignored), as ExpressionBinder2 copies them into another state. */
    public Object[] getValues() {
        return map.keySet().toArray();
    }

    /** How many names are held. */
    public int size() {
        return map.size();
    }

    /** Drops the name; its number, or Integer.MIN_VALUE when it had none (DatabaseConnection.dropView). */
    public int remove(Object key) {
        Integer v = map.remove(keyOf(key));
        return v == null ? Integer.MIN_VALUE : v;
    }

    /** The numbers held, as UniqueIndex walks the rows of every other key. */
    public int[] values() {
        int[] r = new int[map.size()];
        int i = 0;
        for (Integer v : map.values())
            r[i++] = v;
        return r;
    }

    /** Renumbers the names by map (a number v becomes order[v]), as a join's fields are put in another order; negative numbers stay. */
    public void reorder(int[] order) {
        for (java.util.Map.Entry<Object, Integer> e : map.entrySet())
            if (e.getValue() >= 0)
                e.setValue(order[e.getValue()]);
    }

    public void clear() {
        map.clear();
    }
}
