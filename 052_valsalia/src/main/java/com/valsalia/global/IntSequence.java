package com.valsalia.global;

/**
 * A sequence of ints that values are appended to (IntList).
 */
public interface IntSequence {
    public void add(int value);
}
