package com.valsalia.global;

import java.util.BitSet;

/**
 * Record numbers as a bitmap over a table of a known size.
 */
public class BitRowSet implements RowCollector {
  private final BitSet bits;

  public BitRowSet(int recordCount) {
    bits = new BitSet(recordCount + 1);
  }

  @Override
  public void add(int recordNumber) {
    bits.set(recordNumber);
  }
}
