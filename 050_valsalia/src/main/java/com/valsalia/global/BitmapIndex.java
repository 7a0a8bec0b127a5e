package com.valsalia.global;

/** A set of row ids that can be read in order (IntList, IntRangeSet) and asked for an id. */
public interface BitmapIndex {
    int size();

    /** The index-th row id. */
    int get(int index);

    boolean contains(int rowId);
}
