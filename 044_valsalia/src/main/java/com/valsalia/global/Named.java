package com.valsalia.global;

/**
 * Implementers expose a name only through getKeyName.
 */
public interface Named {
    String getKeyName();
}
