package com.dorlafen.global;

/**
 * A stored document value: it counts its items and carries the lists written around it.
 */
public interface AbstractResultSetBase extends WrappedNode {
    int size();
}
