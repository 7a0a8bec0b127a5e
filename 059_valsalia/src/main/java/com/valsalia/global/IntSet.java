package com.valsalia.global;

/**
 * A set of int values read by position.
 */
public interface IntSet {

    int getSize();

    int get(int i);

    void add(int v);
}
