package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.global.ByteConverter;
import org.junit.jupiter.api.Test;

class DataSetTest {

  private static ByteArrayList list(int... values) {
    ByteArrayList list = new ByteArrayList();
    for (int v : values) list.add(ByteConverter.toBytes(v));
    return list;
  }

  @Test
  void sharedValuesAreCopiedBeforeRemovalAndMergeKeepsCommonOnes() throws Exception {
    ByteArrayList rows = list(7, 3, 9);
    BinaryValue value = new BinaryValue(rows, true, 93);
    value.appendCase(1);
    assertEquals(2, value.getSize());
    assertEquals(9, value.getValue(1));
    assertEquals(3, rows.size());
    BinaryValue common = BinaryValue.merge(new BinaryValue(rows, true, 93), new BinaryValue(list(9, 4, 7), true, 94));
    assertEquals(2, common.getSize());
    assertEquals(7, common.getValue(0));
    assertEquals(9, common.getValue(1));
    IntArrayValue ints = new IntArrayValue(common);
    ints.appendCase(0);
    assertEquals(9, ints.getValue(0));
    assertEquals(2, common.getSize());
  }
}
