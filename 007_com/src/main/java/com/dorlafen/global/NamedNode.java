package com.dorlafen.global;

/** A node with a name. */
public interface NamedNode {
    String getName();

    /** The name as text (with its prefix). */
    String getNameText();
}
