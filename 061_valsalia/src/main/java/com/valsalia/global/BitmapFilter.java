package com.valsalia.global;

/**
 * A list of row positions, read by index.
 */
public interface BitmapFilter {

    int size();

    int get(int index);
}
