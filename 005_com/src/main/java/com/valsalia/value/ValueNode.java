package com.valsalia.value;

/**
 * A value that says itself whether it still holds parts to resolve (columns, parameters,
 * subqueries) before it can be evaluated.
 */
public interface ValueNode {
    boolean hasUnresolved();
}
