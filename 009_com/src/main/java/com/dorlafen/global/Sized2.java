package com.dorlafen.global;

/**
 * Anything that reports an element count.
 */
public interface Sized2 {

    int size();

}
