package com.valsalia.mapping;

/**
 * How the indexes of a renumbered table move: old index to new index. An index it doesn't know
 * keeps its number.
 */
public class IndexMapper {
    private int[] map = new int[0];

    /** Records that old becomes now. */
    public void put(int old, int now) {
        if (old >= map.length) {
            int[] bigger = new int[Math.max(old + 1, map.length * 2)];
            for (int i = 0; i < bigger.length; i++) {
                bigger[i] = i < map.length ? map[i] : i;
            }
            map = bigger;
        }
        map[old] = now;
    }

    public int remap(int old) {
        return old >= 0 && old < map.length ? map[old] : old;
    }
}
