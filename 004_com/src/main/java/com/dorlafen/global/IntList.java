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
}
