package com.valsalia.global;

/**
 * A sequence of ints read by position.
 */
public interface IntSequence {
    int size();

    int get(int index);
}
