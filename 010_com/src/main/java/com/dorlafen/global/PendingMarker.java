package com.dorlafen.global;

/**
 * Stands in a cache for a result that another thread is still making.
 */
public class PendingMarker {
}
