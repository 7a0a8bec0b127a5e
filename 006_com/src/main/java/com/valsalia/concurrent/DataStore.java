package com.valsalia.concurrent;

/**
 * A store that tables and indexes keep their pages in.
 */
public interface DataStore {
}
