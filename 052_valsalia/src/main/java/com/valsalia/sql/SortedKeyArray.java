package com.valsalia.sql;

import com.valsalia.global.ObjectList;

public class SortedKeyArray
    extends ObjectList {
  /**
   * Constructor.
   */
  public SortedKeyArray() {
  }

  /**
   * add or update a row.
   *
   * @param key byte[]
   * @param pos int
   */
  public void addOrUpdate(byte[] key, int pos) {
    // The elements stay sorted by key, so every insert goes to the slot binarySearch reports.
    int index = binarySearch(elements, 0, count, key);
    if (index >= 0) {
      //修改指向...
      ( (BytesBase) elements[index]).setValue(pos);
    }
    else {
      // A miss returns -(insertion point + 1). For example, -3 means insert at index 2.
      insertAt(- (index + 1), new BytesValue(key, pos));
    }
  }

  /**
   * set record count of an existing key.
   *
   * @param key byte[]
   * @param count int
   */
  public void setCount(byte[] key, int count) {
    int index = binarySearch(elements, 0, this.count, key);
    if (index >= 0) {
      ( (BytesBase) elements[index]).setCount(count);
    }
  }

  /**
   * add or update a row with a skip value.
   *
   * @param key byte[]
   * @param count int
   * @param skip int
   */
  public void addRange(byte[] key, int count, int skip) {
    int index = binarySearch(elements, 0, this.count,
                             key);
    if (index >= 0) {
      //修改指向...
      ( (BytesBase) elements[index]).setValue(count);
    }
    else {
      insertAt(- (index + 1), new BufferedBytes(key, count, skip));
    }
  }

  /**
   * use binary search to locate index key array.
   *
   * @param key byte[]
   * @return int
   */
  public int indexOf(byte[] key) {
    return binarySearch(elements, 0, count, key);
  }

  /**
   * use binary search to locate index key array, starting at begin.
   *
   * @param begin int
   * @param key byte[]
   * @return int
   */
  public int indexOfFrom(int begin, byte[] key) {
    // The third argument is a length, not an end index, hence count - begin.
    return binarySearch(elements, begin, count - begin, key);
  }

  /**
   * binary search algorithm for locate index key array.
   *
   * @param a Object[]
   * @param fromIndex int
   * @param toIndex int number of elements to search
   * @param b byte[]
   * @return int
   */
  private static int binarySearch(Object[] a, int fromIndex, int toIndex, byte[] b) {
    int low = fromIndex;
    // toIndex counts elements. For example, fromIndex 2 and toIndex 3 search indices 2 to 4.
    int high = fromIndex + toIndex - 1;
    int mid;
    int v;
    while (low <= high) {
      mid = (low + high) / 2;
      v = ( (BytesBase) a[mid]).compareTo(b);
      if (v < 0) {
        low = mid + 1;
      }
      else if (v > 0) {
        high = mid - 1;
      }
      else {
        return mid; // key found
      }
    }
    // The encoding is always negative on a miss, even when the insertion point is 0.
    return - (low + 1); // key not found.
  }

  /**
   * binary search algorithm for locate index key array.
   *
   * @param a Object[]
   * @param fromIndex int
   * @param toIndex int number of elements to search
   * @param b byte
   * @return int
   */
  private static int binarySearchByte(Object[] a, int fromIndex, int toIndex, byte b) {
    int low = fromIndex;
    int high = fromIndex + toIndex - 1;
    int mid;
    int v;
    while (low <= high) {
      mid = (low + high) / 2;
      v = ( (BytesBase) a[mid]).compareTo(b);
      if (v < 0) {
        low = mid + 1;
      }
      else if (v > 0) {
        high = mid - 1;
      }
      else {
        return mid; // key found
      }
    }
    return - (low + 1); // key not found.
  }
}
