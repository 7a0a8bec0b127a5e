package com.dorlafen.global;

/**
 * Maps names (or other keys) to int positions: table aliases to their source, column names to
 * their index, function names to their type. With ignoreCase, String keys match without regard to
 * case. A key that is not there gives -1 from indexOf and Integer.MIN_VALUE from get.
 */
public class NameIndex implements java.io.Serializable {
    private final ObjectMap map;

    public NameIndex() {
        this(16, false);
    }

    public NameIndex(int capacity) {
        this(capacity, false);
    }

    public NameIndex(int capacity, boolean ignoreCase) {
        map = new ObjectMap(capacity, ignoreCase);
    }

    private NameIndex(ObjectMap map) {
        this.map = map;
    }

    /** A copy that changes apart from this one. */
    public Object clone() {
        return new NameIndex(map.copy());
    }

    /** Each name mapped to its position in the array. */
    public static NameIndex create(String[] names, boolean ignoreCase) {
        NameIndex n = new NameIndex(names.length * 2, ignoreCase);
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                n.put(names[i], i);
            }
        }
        return n;
    }

    public static NameIndex of(String[] names, boolean ignoreCase) {
        return create(names, ignoreCase);
    }

    private static Object key(Object k) {
        return k instanceof ColumnRef ? ((ColumnRef) k).getName() : k;
    }

    public void put(Object name, int position) {
        map.put(key(name), Integer.valueOf(position));
    }

    public void add(Object name, int position) {
        put(name, position);
    }

    public void addName(Object name, int position) {
        put(name, position);
    }

    public void putAttribute(String name, int position) {
        put(name, position);
    }

    /** The position of the key, or Integer.MIN_VALUE. */
    public int get(Object name) {
        Integer i = (Integer) map.get(key(name));
        return i == null ? Integer.MIN_VALUE : i.intValue();
    }

    /** The position of the key, or -1. */
    public int indexOf(Object name) {
        Integer i = (Integer) map.get(key(name));
        return i == null ? -1 : i.intValue();
    }

    /** The position of the name, or -1; the number is the caller's hash of the name and not needed here. */
    public int indexOf(int hash, String name) {
        return indexOf(name);
    }

    public int getId(Object name) {
        return indexOf(name);
    }

    /** The name that has the position, or null. */
    public Object getName(int position) {
        Object[][] kv = map.toArrays();
        for (int i = 0; i < kv[0].length; i++) {
            if (((Integer) kv[1][i]).intValue() == position) {
                return kv[0][i];
            }
        }
        return null;
    }

    public int find(int hash, String name) {
        return indexOf(name);
    }

    public int remove(Object name) {
        Integer i = (Integer) map.remove(key(name));
        return i == null ? -1 : i.intValue();
    }

    public Object[] names() {
        return map.keys();
    }

    public Object[] keys() {
        return map.keys();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** Renumbers the positions: position p becomes rank[p]. */
    public void reorder(int[] rank) {
        Object[][] kv = map.toArrays();
        for (int i = 0; i < kv[0].length; i++) {
            int p = ((Integer) kv[1][i]).intValue();
            if (p >= 0 && p < rank.length) {
                map.put(kv[0][i], Integer.valueOf(rank[p]));
            }
        }
    }
}
