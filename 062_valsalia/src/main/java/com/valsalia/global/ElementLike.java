package com.valsalia.global;

/**
 * A node that may hold attributes and children.
 */
public interface ElementLike {
    /** True when the node has neither attributes nor children. */
    boolean isEmpty();
}
