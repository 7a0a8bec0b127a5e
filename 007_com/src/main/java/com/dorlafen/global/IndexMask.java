package com.dorlafen.global;

/** Which path leads to each selected row: the rows in order and the path of each. */
public class IndexMask {
    private final IntObjectMap map = new IntObjectMap();

    /** Records that row came through path. */
    public void record(int row, int path) {
        map.put(row, Integer.valueOf(path));
    }

    public int size() {
        return map.size();
    }

    public int[] indices() {
        return map.keys();
    }

    /** The path of row, or -1. */
    public int get(int row) {
        Object p = map.get(row);
        return p == null ? -1 : ((Integer) p).intValue();
    }
}
