package com.dorlafen.global;

/**
 * A node of RedBlackTreeMap: key, value, its links and its colour (true is black).
 */
class TreeEntry {
    Object key;
    Object value;
    TreeEntry left;
    TreeEntry right;
    TreeEntry parent;
    boolean color = true;

    TreeEntry(Object key, Object value, TreeEntry parent) {
        this.key = key;
        this.value = value;
        this.parent = parent;
    }

    /** Puts the value and gives back the one it replaces. */
    Object setValue(Object value) {
        Object old = this.value;
        this.value = value;
        return old;
    }
}
