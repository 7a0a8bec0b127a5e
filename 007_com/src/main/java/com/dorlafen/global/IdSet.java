package com.dorlafen.global;

/** A set of row ids an index search fills: a list (LongList) or a bitmap (Bitmap). */
public interface IdSet {
    /** Adds the row id. */
    void add(long id);
}
