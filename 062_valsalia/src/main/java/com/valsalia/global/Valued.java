package com.valsalia.global;

/**
 * Something that holds a value, as ValueHolder holds a node's content.
 */
public interface Valued {
    Object getValue();
}
