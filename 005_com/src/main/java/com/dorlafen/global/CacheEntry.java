package com.dorlafen.global;

/**
 * Marks an object that is handed to an EventTarget with an event: channels, pools, pending
 * messages and column maps.
 */
public interface CacheEntry {
}
