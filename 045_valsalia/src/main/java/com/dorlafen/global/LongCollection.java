package com.dorlafen.global;

/** A set of longs (row numbers) that a bitmap can be intersected with. */
public interface LongCollection {
    boolean contains(long value);
}
