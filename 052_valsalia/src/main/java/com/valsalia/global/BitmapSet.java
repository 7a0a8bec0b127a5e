package com.valsalia.global;

/**
 * A set of row numbers that a bitmap can be intersected with.
 */
public interface BitmapSet {
    public boolean contains(int row);
}
