package com.dorlafen.global;

/**
 * A value that the drivers hold for a key in their row indexes and caches.
 */
public interface ValueWrapper {
}
