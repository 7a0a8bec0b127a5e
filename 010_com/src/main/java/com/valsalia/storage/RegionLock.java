package com.valsalia.storage;

/**
 * A lock that a storage took on a region of its file.
 */
public abstract class RegionLock extends RangeLock {
    protected RegionLock(Object owner) {
        super(owner);
    }
}
