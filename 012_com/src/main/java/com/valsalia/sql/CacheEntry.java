package com.valsalia.sql;

/**
 * An entry of a cache: the owner it belongs to and its status, which reset sets.
 */
abstract class CacheEntry {
    protected Owner owner;
    protected int status;

    protected void reset(int status) {
        this.status = status;
    }
}
