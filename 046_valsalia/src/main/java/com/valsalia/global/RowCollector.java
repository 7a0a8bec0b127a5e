package com.valsalia.global;

/**
 * Collects the record numbers an index search finds.
 */
public interface RowCollector {
    void add(int recordNumber);
}
