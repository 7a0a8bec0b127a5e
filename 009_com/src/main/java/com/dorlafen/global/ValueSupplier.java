/*
 * Supplies an Object on each call to get, which takes no arguments.
 */
package com.dorlafen.global;

public interface ValueSupplier {
  public Object get();
}
