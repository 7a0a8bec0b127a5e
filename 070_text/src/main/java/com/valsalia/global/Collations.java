package com.valsalia.global;

/**
 * Weights by which index keys compare, one per byte value.
 */
public final class Collations {
  /** Each byte weighs its unsigned value, so keys sort as plain bytes. */
  public static final int[] DEFAULT_WEIGHTS = new int[256];

  static {
    for (int i = 0; i < 256; i++) {
      DEFAULT_WEIGHTS[i] = i;
    }
  }

  private Collations() {
  }
}
