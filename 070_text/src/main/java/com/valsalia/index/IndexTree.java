package com.valsalia.index;

import com.valsalia.engine.KeySorter;
import com.valsalia.global.IntList;
import com.valsalia.global.RowCollector;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.Operator;

import java.util.Arrays;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The keys of an index in order, each with the records that have it. Keys compare as unsigned
 * bytes.
 */
public class IndexTree {
  private final TreeMap<byte[], IntList> keys = new TreeMap<>(Arrays::compareUnsigned);

  /**
   * A value's key: text as its bytes in the charset, numbers as eight bytes that sort as the
   * numbers do, anything else as its text.
   */
  public static byte[] toKey(Object value, String charset) {
    if (value == null) {
      return new byte[0];
    }
    if (value instanceof byte[]) {
      return (byte[]) value;
    }
    if (value instanceof Number) {
      long bits = Double.doubleToLongBits(((Number) value).doubleValue() + 0.0);
      bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
      byte[] key = new byte[8];
      for (int i = 7; i >= 0; i--) {
        key[i] = (byte) bits;
        bits >>>= 8;
      }
      return key;
    }
    return StringUtil.encode(value.toString(), charset);
  }

  public void insert(byte[] key, int recordNumber) {
    keys.computeIfAbsent(key, k -> new IntList(1)).add(recordNumber);
  }

  public void delete(byte[] key, int recordNumber) {
    IntList records = keys.get(key);
    if (records != null) {
      int i = records.indexOf(recordNumber);
      if (i >= 0) {
        records.removeAt(i);
      }
      if (records.size() == 0) {
        keys.remove(key);
      }
    }
  }

  public void clear() {
    keys.clear();
  }

  /**
   * Takes the sorted keys of a rebuild: each holds the key and then the record number in its last
   * four bytes.
   */
  public void load(KeySorter sorter) {
    clear();
    for (byte[] entry : sorter.sortedKeys()) {
      int n = entry.length - 4;
      int record = ((entry[n] & 0xff) << 24) | ((entry[n + 1] & 0xff) << 16) | ((entry[n + 2] & 0xff) << 8) | (entry[n + 3] & 0xff);
      insert(Arrays.copyOf(entry, n), record);
    }
  }

  /** Adds the records whose keys compare with the given ones as the operator says. */
  public void search(RowCollector rows, Operator operator, byte[][] given) {
    NavigableMap<byte[], IntList> found;
    switch (operator.getCode()) {
      case Operator.EQUAL:
        IntList exact = keys.get(given[0]);
        found = new TreeMap<>(Arrays::compareUnsigned);
        if (exact != null) {
          found.put(given[0], exact);
        }
        break;
      case Operator.LESS:
        found = keys.headMap(given[0], false);
        break;
      case Operator.LESS_OR_EQUAL:
        found = keys.headMap(given[0], true);
        break;
      case Operator.GREATER:
        found = keys.tailMap(given[0], false);
        break;
      case Operator.GREATER_OR_EQUAL:
        found = keys.tailMap(given[0], true);
        break;
      case Operator.BETWEEN:
        found = Arrays.compareUnsigned(given[0], given[1]) > 0
            ? new TreeMap<>(Arrays::compareUnsigned)
            : keys.subMap(given[0], true, given[1], true);
        break;
      default:
        throw new IllegalArgumentException("operator " + operator.getCode());
    }
    for (Map.Entry<byte[], IntList> e : found.entrySet()) {
      IntList records = e.getValue();
      for (int i = 0; i < records.size(); i++) {
        rows.add(records.get(i));
      }
    }
  }
}
