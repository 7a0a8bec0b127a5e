/*
 * Immutable pair of two int values.
 */
package com.valsalia.sql;

public
class IntPair {
  public final int first;
  public final int second;
  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }
}
