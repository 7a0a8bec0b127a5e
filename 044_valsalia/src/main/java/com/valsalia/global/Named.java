package com.valsalia.global;

/**
 * Implementers expose a name only through getName3.
 */
public interface Named {
    String getName3();
}
