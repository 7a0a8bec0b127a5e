package com.dorlafen.global;

/**
 * A value with lists written around it: getExtraValue gives the list before it, or an Object[] of
 * the lists before and after it, or null.
 */
public interface WrappedNode {
    Object getExtraValue();
}
