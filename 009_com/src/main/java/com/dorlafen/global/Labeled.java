/*
 * Anything that exposes a String label and declares its own hashCode.
 */
package com.dorlafen.global;

public interface Labeled {
  public String getLabel();

  @Override
  public int hashCode();
}
