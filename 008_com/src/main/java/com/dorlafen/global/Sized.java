package com.dorlafen.global;

/**
 * A value that reports a size code: for a column, its SQL type.
 */
public interface Sized {
    int size();
}
