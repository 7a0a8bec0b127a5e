package com.dorlafen.global;

/**
 * A stored document value: its type byte, the count of its items, and the lists written around
 * it.
 */
public interface AbstractResultSetBase extends WrappedNode, NextByteSource {
    int size();
}
