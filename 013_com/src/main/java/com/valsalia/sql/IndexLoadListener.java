package com.valsalia.sql;

/**
 * Told of each index an index set loads.
 */
public interface IndexLoadListener {
    void indexLoaded(String expression, IndexEntry entry);
}
