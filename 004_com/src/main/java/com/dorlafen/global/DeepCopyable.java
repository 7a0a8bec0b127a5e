package com.dorlafen.global;

/**
 * A value that can copy itself with copies of the values it holds.
 */
public interface DeepCopyable {
  Object deepCopy();
}
