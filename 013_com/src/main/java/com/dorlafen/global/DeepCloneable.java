package com.dorlafen.global;

/**
 * A value that can copy itself together with everything it holds.
 */
public interface DeepCloneable extends Cloneable {
    Object deepClone();
}
