package com.dorlafen.global;

/**
 * Takes the row numbers or positions that a search finds, one at a time.
 */
public interface LongVisitor {
    void set(long value);
}
