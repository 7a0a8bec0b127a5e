package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * This class maintains a sorted vector of value entries
 */
public class SortedEntryList extends ObjectArrayList {
  /**
   * Elements from start to start+size-1 must be ComparableValue entries in ascending order.
   * Returns the absolute index of the match, or -(insertion point + 1). An empty range returns
   * -(start + 1).
   */
  private static int binarySearch(Object[] a, int start, int size, Object key) {
    int numElements = size;
    int minIndex = start;
    int maxIndex = minIndex+numElements-1;
    // Halving each bound separately keeps the sum from overflowing. Both-odd bounds lose 1 to
    // truncation, so it is added back: min 3, max 5 gives 1 + 2 + 1 = 4.
    int searchIndex = maxIndex/2 + minIndex/2;
    if ((maxIndex & minIndex & 1) == 1) {
      searchIndex ++;
    }

    while (minIndex <= maxIndex) {
      int result = ((ComparableValue)a[searchIndex]).compareTo(key);
      if (result < 0) {
        minIndex = searchIndex+1;
      } else if (result > 0) {
        maxIndex = searchIndex-1;
      } else {
        return searchIndex;
      }

      searchIndex = maxIndex/2 + minIndex/2;
      if ((maxIndex & minIndex & 1) == 1) {
        searchIndex ++;
      }
    }
    // minIndex is now the first position whose entry is greater than key.
    return -(minIndex+1);
  }
  
  /**
   * add the stamp to the entry of this key, or insert a new entry
   */
  public void put(Object key, int stamp) {
    int i = binarySearch(elements, 0, size, key);
    if (i >= 0) { // existing key
      ((ComparableValue)elements[i]).add(stamp);
    } else { // new key
      // Inserting at the insertion point keeps the list sorted, and keys stay unique because a
      // duplicate key only gains a stamp.
      insert(-(i + 1), new IndexedValue(key, stamp));
    }
  }

  /**
   * pass newStamp to the entry of this key, if there is one
   */
  public void updateValue(Object key, int newStamp) {
    // A key with no entry is ignored; no entry is created.
    int i = binarySearch(elements, 0, size, key);
    if (i >= 0) {
      ((ComparableValue)elements[i]).setKeyIndex(newStamp);
    }
  }

  /**
   * add the stamp to the entry of this key, or insert a new flagged entry
   */
  public void add(Object key, int stamp, int flag) {
    int i = binarySearch(elements, 0, size, key);
    if (i >= 0) {
      ((ComparableValue)elements[i]).add(stamp);
    } else {
      insert(-(i + 1), new FlagValue(key, stamp, flag));
    }
  }

  /**
   * find the index of the key, or -(insertion point + 1)
   */
  public int indexOfKey(Object key) {
    return binarySearch(elements, 0, size, key);
  }

  /**
   * find the index of the key from fromIndex on, or -(insertion point + 1)
   */
  public int indexOfFrom(int fromIndex, Object key) {
    // Only entries from fromIndex on are searched, but the result is still an absolute index into
    // elements.
    return binarySearch(elements, fromIndex, size-fromIndex, key);
  }
}
