package com.valsalia.collection;

import java.util.Arrays;
import java.util.HashMap;

/**
 * For each int key, the ints added under it in order. A key with nothing added gives null.
 */
public class IntListMap {
  private final HashMap<Integer, int[]> lists;

  public IntListMap(int capacity) {
    lists = new HashMap<>(capacity);
  }

  public void add(int key, int value) {
    int[] list = lists.get(key);
    if (list == null) {
      list = new int[] { value };
    } else {
      list = Arrays.copyOf(list, list.length + 1);
      list[list.length - 1] = value;
    }
    lists.put(key, list);
  }

  public int[] get(int key) {
    return lists.get(key);
  }

  public void clear() {
    lists.clear();
  }
}
