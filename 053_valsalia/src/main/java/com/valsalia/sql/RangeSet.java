package com.valsalia.sql;

import com.valsalia.global.DataLimit;

/**
 * A DataSet whose row numbers are the set bits of range; IntArrayValue.concatWithAt reads them as
 * a list. Written from that caller: its kinds, which give the DataSet access, are in no file.
 */
abstract class RangeSet extends DataSet {

  protected Bits range;

  protected RangeSet(boolean shared, int indexType) {
    super(shared, indexType);
  }

  /** Row numbers as bits. */
  static final class Bits extends java.util.BitSet {

    /** The set bits' positions, ascending. */
    DataLimit toDataLimit() {
      DataLimit list = new DataLimit(cardinality());
      for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i + 1)) list.add(i);
      return list;
    }
  }
}
