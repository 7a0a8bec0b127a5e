package com.dorlafen.global;

/**
 * A column named in a statement.
 */
public interface FieldRef {
    String getName();
}
