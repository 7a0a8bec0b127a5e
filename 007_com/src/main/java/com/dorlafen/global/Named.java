package com.dorlafen.global;

/** Something with a name. */
public interface Named {
    String getName();
}
