package com.valsalia.global;

/**
 * A set of row numbers that a scan adds to.
 */
public interface Container {
    void add(int value);
}
