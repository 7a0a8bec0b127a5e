/*
 * Compares two objects and returns an int result for ordering them.
 */
package com.dorlafen.global;

public interface Comparer {
  public int compare(Object o1, Object o2);
}
