package com.valsalia.engine;

import com.valsalia.concurrent.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the keys of an index being rebuilt and sorts them. Each key is keyLength bytes: the
 * key value, then a recordLength-byte record number. Bytes compare by their weights.
 */
public class KeySorter {
  private final int keyLength;
  private final int[] weights;
  private ArrayList<byte[]> keys = new ArrayList<>();

  /**
   * kind and valueLength describe the index (its key kind and the length of the key value);
   * they don't change the order, which weights alone decides.
   */
  public KeySorter(int kind, int keyLength, int valueLength, int recordLength, int[] weights, Object condition,
                   ConnectionInfo info) {
    this.keyLength = keyLength;
    this.weights = weights;
  }

  public void add(byte[] key, Object variables, String charset) {
    keys.add(java.util.Arrays.copyOf(key, keyLength));
  }

  public void finish(Object variables, String charset) {
    keys.sort((a, b) -> {
      for (int i = 0; i < keyLength; i++) {
        int d = weights[a[i] & 0xff] - weights[b[i] & 0xff];
        if (d != 0) {
          return d;
        }
      }
      return 0;
    });
  }

  public int count() {
    return keys.size();
  }

  public List<byte[]> sortedKeys() {
    return keys;
  }

  public void close() {
    keys = new ArrayList<>();
  }
}
