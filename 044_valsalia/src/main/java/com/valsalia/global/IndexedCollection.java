/*
 * Declares an int sequence read by position: a size and an indexed get.
 */
package com.valsalia.global;

public interface IndexedCollection extends Container {
    int size();

    int get(int i);
}
