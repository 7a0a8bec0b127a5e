package com.dorlafen.global;

/**
 * A value that makes a full copy of itself, nested values included.
 */
public interface Copyable {
    Object tryNext();
}
