package com.dorlafen.global;

/** A value that is copied, not shared, when a row is copied. */
public interface CloneableValue extends Cloneable {
    Object clone();
}
