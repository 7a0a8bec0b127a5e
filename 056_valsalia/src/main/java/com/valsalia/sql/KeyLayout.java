package com.valsalia.sql;

/**
 * Where an index key's columns lie in the key: for each column its null flag, its offset in the
 * key (the lengths of the columns before it summed) and its length.
 */
public class KeyLayout {

    public final boolean[] nulls;
    public final int[] offsets;
    public final int[] lengths;

    public KeyLayout(boolean[] nulls, int[] offsets, int[] lengths) {
        this.nulls = nulls;
        this.offsets = offsets;
        this.lengths = lengths;
    }
}
