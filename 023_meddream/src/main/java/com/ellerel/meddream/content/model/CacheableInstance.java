/*
 * Extends that contract with series and instance UIDs plus a key string.
 */
package com.ellerel.meddream.content.model;

public interface CacheableInstance extends Cacheable {
    String getSeriesUid();

    String getInstanceUid();

    String getKey();
}
