package com.dorlafen.global;

/** A set of row ids that knows its size. */
public interface Measurable {
    /** The number of row ids. */
    long getCount();
}
