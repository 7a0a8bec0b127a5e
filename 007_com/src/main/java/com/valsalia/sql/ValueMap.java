package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.NameIndex;

/**
 * Keeps values in insertion order with names mapped to their positions, and every public method
 * locks the map. put records the pool size as the key's index before appending, so put("a", x)
 * then put("b", y) on an empty map make indexOf return 0 and 1. add appends without a name, and
 * putIndex points a name at any index. After release both fields are null, so later calls throw
 * NullPointerException.
 */
public class ValueMap {
    private transient ExprList    pool = null;
    private transient NameIndex        indexMap = null;

    public synchronized void clear () {
        pool.clear ();
        indexMap.clear ();
    }

    public synchronized Object getAt (int idx) {
        return pool.get (idx);
    }

    public synchronized int size () {
        return pool.size ();
    }

    public synchronized int indexOf (String name) {
        return indexMap.get (name);
    }

    public ValueMap () {
        pool = new ExprList ();
        indexMap = new NameIndex (15);
    }

    /**
     * Creates a map when given null and returns the one used, so callers must keep the returned
     * reference.
     */
    protected static ValueMap putInto (ValueMap map, String key, Object value) {
        if (map == null) {
            map = new ValueMap ();
        }
        map.put (key, value);
        return map;
    }

    public synchronized void put (String key, Object obj) {
        indexMap.put (key, pool.size ());
        pool.add (obj);
    }

    public synchronized void putIndex (String key, int index) {
        indexMap.put (key, index);
    }

    public synchronized void add (Object obj) {
        pool.add (obj);
    }

    protected void finalize () {
        release ();
    }

    protected void release () {
        indexMap = null;
        pool = null;
    }
}
