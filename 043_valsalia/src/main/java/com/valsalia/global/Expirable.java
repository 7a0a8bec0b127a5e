package com.valsalia.global;

/**
 * An item that an ExpiryQueue calls back when its delay has passed.
 */
public interface Expirable {
    void expire(int level);

    boolean isReleasable(int level);
}
