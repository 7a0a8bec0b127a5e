package com.dorlafen.global;

/**
 * An object whose copies the drivers make through clone.
 */
public interface Copyable {
    Object clone();
}
