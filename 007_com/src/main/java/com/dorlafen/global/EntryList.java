package com.dorlafen.global;

/** The entries of an index node, in order. */
public class EntryList extends ExprList {
    public Object getEntry(int i) {
        return get(i);
    }
}
