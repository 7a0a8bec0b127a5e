/*
 * Keeps three arrays, flags, indexes and counts, where each slot describes one entry.
 */
package com.valsalia.sql;

public class IndexedArrays {
    public final boolean[] flags;
    public final int[] indexes;
    public final int[] counts;

    public IndexedArrays(boolean[] flags, int[] indexes, int[] counts) {
        this.flags = flags;
        this.indexes = indexes;
        this.counts = counts;
    }

    /**
     * Builds a subset in the order of from: slot i copies entry from[i] of src_ in all three
     * arrays, so from {2, 0} takes entry 2 then entry 0.
     */
    public IndexedArrays(IndexedArrays src_, int[] from) {
        flags = new boolean[from.length];
        indexes = new int[from.length];
        counts = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            int k = from[i];
            flags[i] = src_.flags[k];
            indexes[i] = src_.indexes[k];
            counts[i] = src_.counts[k];
        }
    }
}
