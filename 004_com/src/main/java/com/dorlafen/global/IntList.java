package com.dorlafen.global;

/**
 * A growable list of ints.
 */
public class IntList implements IntSequence {
  private int[] values = new int[16];
  private int size;

  @Override
  public int size() {
    return this.size;
  }

  @Override
  public int get(int index) {
    if (index >= this.size || index < 0)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
    return this.values[index];
  }

  public void add(int value) {
    if (this.size == this.values.length) {
      int[] grown = new int[this.size * 2 + 1];
      System.arraycopy(this.values, 0, grown, 0, this.size);
      this.values = grown;
    }
    this.values[this.size++] = value;
  }

  public IntList() {
  }

  public IntList(int capacity) {
    this.values = new int[Math.max(capacity, 1)];
  }

  /** Reverses the order of the values. */
  public void reverse() {
    for (int i = 0, j = this.size - 1; i < j; i++, j--) {
      int t = this.values[i];
      this.values[i] = this.values[j];
      this.values[j] = t;
    }
  }

  public void clear() {
    this.size = 0;
  }

  public int[] toArray() {
    int[] result = new int[this.size];
    System.arraycopy(this.values, 0, result, 0, this.size);
    return result;
  }

  public boolean contains(int value) {
    for (int i = 0; i < this.size; i++)
      if (this.values[i] == value)
        return true;
    return false;
  }
}
