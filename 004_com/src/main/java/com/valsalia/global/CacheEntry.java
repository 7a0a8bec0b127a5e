package com.valsalia.global;

/**
 * An object a cache keeps by its number (an index page by its position), dropped and re-read
 * as the cache shrinks.
 */
public abstract class CacheEntry {
}
