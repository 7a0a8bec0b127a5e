package com.valsalia.collection;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of byte arrays: the entries of a BinaryColumn, which its BinaryValue items
 * share. Written from its callers (ValueSource, BinaryColumn).
 */
public class ByteArrayList implements Serializable {

  private byte[][] items;
  private int size;

  public ByteArrayList() {
    this(10);
  }

  public ByteArrayList(int capacity) {
    items = new byte[Math.max(capacity, 1)][];
  }

  /** A copy of other's entries (the arrays themselves are shared). */
  public ByteArrayList(ByteArrayList other) {
    items = Arrays.copyOf(other.items, Math.max(other.size, 1));
    size = other.size;
  }

  public final int size() {
    return size;
  }

  public final byte[] get(int index) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index + " of " + size);
    return items[index];
  }

  private void ensure(int newSize) {
    if (newSize > items.length) items = Arrays.copyOf(items, Math.max(newSize, items.length * 2));
  }

  public final void add(byte[] value) {
    ensure(size + 1);
    items[size++] = value;
  }

  public final void set(int index, byte[] value) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index + " of " + size);
    items[index] = value;
  }

  /** Puts all entries of other at index, in their order. */
  public final void insert(int index, ByteArrayList other) {
    if (index < 0 || index > size) throw new IndexOutOfBoundsException(index + " of " + size);
    int n = other.size;
    ensure(size + n);
    System.arraycopy(items, index, items, index + n, size - index);
    System.arraycopy(other.items, 0, items, index, n);
    size += n;
  }

  /** A new list holding the entries of a, then those of b. */
  public static final ByteArrayList concat(ByteArrayList a, ByteArrayList b) {
    ByteArrayList list = new ByteArrayList(a.size + b.size);
    list.insert(0, b);
    list.insert(0, a);
    return list;
  }
  /** Removes the entry at index; the later entries move down. */
  public final byte[] removeAt(int index) {
    byte[] old = get(index);
    System.arraycopy(items, index + 1, items, index, size - index - 1);
    items[--size] = null;
    return old;
  }

  /** A new list holding the entries of a that b also holds, in a's order. */
  public static final ByteArrayList merge(ByteArrayList a, ByteArrayList b) {
    ByteArrayList sorted = new ByteArrayList(b);
    sorted.flush();
    ByteArrayList list = new ByteArrayList(Math.min(a.size, b.size));
    for (int i = 0; i < a.size; i++)
      if (sorted.find(a.items[i], 0, sorted.size) >= 0) list.add(a.items[i]);
    return list;
  }

  /** The entries' first positions, by their bytes (null entries left out). */
  public final com.valsalia.global.LookupTable createLookupTable() {
    com.valsalia.global.LookupTable table = new com.valsalia.global.LookupTable();
    for (int i = 0; i < size; i++)
      if (items[i] != null) table.putIfAbsent(java.nio.ByteBuffer.wrap(items[i]), i);
    return table;
  }

  /** Puts the entries in ascending order, as unsigned bytes (a null entry first). */
  public final void flush() {
    Arrays.sort(items, 0, size, ByteArrayList::compareEntries);
  }

  /**
   * Searches the sorted entries from index from up to (not including) to for key: its index, else
   * -1 - the index where it would stand.
   */
  public final int find(byte[] key, int from, int to) {
    int lo = from, hi = Math.min(to, size) - 1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      int c = compareEntries(items[mid], key);
      if (c < 0) lo = mid + 1;
      else if (c > 0) hi = mid - 1;
      else return mid;
    }
    return -1 - lo;
  }

  private static int compareEntries(byte[] a, byte[] b) {
    if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
    return com.valsalia.global.ArrayUtil.compareKeys(a, b);
  }
}
