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
}
