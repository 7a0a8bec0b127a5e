package com.valsalia.global;

/**
 * Names mapped to numbers, with case ignored when asked: indexOf (and lookup) give -1 for a name
 * not put.
 */
public class NameIndexMap implements ProgressListener {
    private final ObjectHashTable map;

    public NameIndexMap(int capacity) {
        this(capacity, false);
    }

    public NameIndexMap(int capacity, boolean ignoreCase) {
        map = new ObjectHashTable(Math.max(capacity, 4), ignoreCase);
    }

    public void put(String name, int index) {
        map.put(name, Integer.valueOf(index));
    }

    /** An index set reports each index it loads: its key expression and its number. */
    public void report(String item, int done) {
        put(item, done);
    }

    public int indexOf(String name) {
        Object v = name == null ? null : map.get(name);
        return v == null ? -1 : ((Integer) v).intValue();
    }

    public int lookup(String name) {
        return indexOf(name);
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    /** The names put, as the planner copies a subquery's inner names into its own. */
    public Object[] keys() {
        return map.keys();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** Gives each name the new number newIndex[its number], as the planner reorders its sources. */
    public void remap(int[] newIndex) {
        Object[] names = map.keys();
        for (int i = 0; i < names.length; i++)
            map.put(names[i], Integer.valueOf(newIndex[indexOf((String) names[i])]));
    }
}
