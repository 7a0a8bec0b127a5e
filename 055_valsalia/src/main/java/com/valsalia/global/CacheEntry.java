package com.valsalia.global;

/**
 * An object kept in a RefCountCache; refCount counts its uses since it was last aged.
 */
public class CacheEntry {
    public int refCount;
}
