package com.valsalia.common;

/**
 * Called back by a component when it reaches the point its owner waits for.
 */
public interface Callback {

    Object call();
}
