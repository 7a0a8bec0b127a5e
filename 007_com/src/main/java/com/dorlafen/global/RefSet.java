package com.dorlafen.global;

/** The references a statement's columns make, by name. */
public class RefSet extends NameIndex {
    public RefSet(int capacity, boolean ignoreCase) {
        super(capacity, ignoreCase);
    }

    /** How many names are recorded. */
    public int count() {
        return size();
    }
}
