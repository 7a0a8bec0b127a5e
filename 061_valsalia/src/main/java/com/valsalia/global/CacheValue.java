package com.valsalia.global;

/**
 * A value of a RefCountedCache with the count of its current users.
 */
public class CacheValue {

    public int refCount;
}
