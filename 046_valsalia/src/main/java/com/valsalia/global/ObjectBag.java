package com.valsalia.global;

/**
 * An unordered collection of objects: items are added, removed and counted.
 */
public class ObjectBag extends ObjectList {

    /** Removes one item equal to value; the last item takes its place. */
    public boolean remove(Object value) {
        int i = indexOf(value);
        if (i < 0) return false;
        items[i] = items[--size];
        items[size] = null;
        return true;
    }
}
