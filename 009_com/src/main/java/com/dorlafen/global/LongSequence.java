package com.dorlafen.global;

/**
 * A sequence of longs read and added by position.
 */
public interface LongSequence {
    long size();

    long get(long pos);

    void add(long value);
}
