package com.valsalia.global;

/**
 * An indexed run of int values.
 */
public interface IntSource {

    int size();

    int get(int index);
}
