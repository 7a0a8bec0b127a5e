package com.dorlafen.global;

/**
 * Bit operations on int words, 32 bits a word, bit i in word i >>> 5.
 */
public final class BitOps {
  private BitOps() {
  }

  public static int get(int[] bits, int index) {
    return (bits[index >>> 5] >>> (index & 31)) & 1;
  }

  public static void set(int[] bits, int index) {
    bits[index >>> 5] |= 1 << (index & 31);
  }

  public static void clear(int[] bits, int index) {
    bits[index >>> 5] &= ~(1 << (index & 31));
  }

  public static int countBits(int[] bits) {
    int count = 0;
    for (int i = 0; i < bits.length; i++)
      count += Integer.bitCount(bits[i]);
    return count;
  }

  /** Ors source into target, word by word, as far as target reaches. */
  public static void unionInto(int[] target, int[] source) {
    int n = Math.min(target.length, source.length);
    for (int i = 0; i < n; i++)
      target[i] |= source[i];
  }

  public static int[] union(int[] first, int[] second) {
    int[] longer = first.length >= second.length ? first : second;
    int[] result = new int[longer.length];
    System.arraycopy(longer, 0, result, 0, longer.length);
    unionInto(result, longer == first ? second : first);
    return result;
  }

  public static int[] intersect(int[] first, int[] second) {
    int[] result = new int[Math.min(first.length, second.length)];
    for (int i = 0; i < result.length; i++)
      result[i] = first[i] & second[i];
    return result;
  }

  /** Sets bit index of target when it is set in source. */
  public static void copyBit(int[] target, int[] source, int index) {
    if (get(source, index) == 1)
      set(target, index);
  }
}
