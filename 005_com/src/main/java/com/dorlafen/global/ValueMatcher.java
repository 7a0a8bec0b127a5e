/*
 * A single-method test of whether a value matches, given a boolean flag.
 */
package com.dorlafen.global;

public abstract interface ValueMatcher
{

  public abstract boolean matches(Object value, boolean type);
}
