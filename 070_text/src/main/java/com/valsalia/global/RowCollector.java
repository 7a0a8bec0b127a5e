package com.valsalia.global;

/**
 * Gathers the record numbers an index search finds.
 */
public interface RowCollector {
  void add(int recordNumber);
}
