package com.valsalia.global;

/**
 * A set or list that ints are added to.
 */
public interface IntSink {
    void add(int value);
}
