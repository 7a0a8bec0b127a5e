package com.valsalia.global;

/**
 * A run of ints read by position.
 */
public interface IntSequence {
    int getSize();

    int get(int i);
}
