package com.dorlafen.global;

/**
 * Longs read by position.
 */
public interface LongCollection {
    long size();

    long get(long index);
}
