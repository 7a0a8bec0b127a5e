/*
 * Declares only two fixed constants, PREPARATION and FILE_CACHE_EVENTS, and no fields.
 */
package com.ellerel.meddream.content.cache.ignite;

public enum CacheName {
    PREPARATION,
    FILE_CACHE_EVENTS;
}
