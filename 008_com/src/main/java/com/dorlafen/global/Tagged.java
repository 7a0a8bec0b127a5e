package com.dorlafen.global;

/**
 * Something that goes by a name.
 */
public interface Tagged {
    String getName();
}
