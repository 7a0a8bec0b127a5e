package com.valsalia.global;

/**
 * Simplest possible protocol for getting the number of items in a collection.
 */
public interface Sized {
    /**
     * Number of items currently held.
     */
    int size();
}
