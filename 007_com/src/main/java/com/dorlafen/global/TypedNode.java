package com.dorlafen.global;

/** A node with a node type. */
public interface TypedNode {
    byte getNodeType();
}
