package com.dorlafen.global;

/** An item of a path with a name. */
public interface NamedItem {
    String getName();
}
