package com.dorlafen.cache;

/**
 * Takes back a handle that can be handed out again.
 */
public interface Pool {
    void release(LargeObjectHandle handle);
}
