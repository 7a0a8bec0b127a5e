package com.valsalia.global;

/**
 * A stack of objects: add pushes, pop takes the top, and get reads any entry by index, as the
 * parsers read their value stack and the XML context saves its outer contexts.
 */
public class ObjectStack extends ObjectArrayList {

    /** Removes and returns the top entry. */
    public Object pop() {
        return removeAt(size - 1);
    }
}
