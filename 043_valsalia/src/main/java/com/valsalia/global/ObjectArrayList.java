package com.valsalia.global;

/**
 * The array-backed ObjectList that the Paradox tables create for their file and record lists.
 */
public class ObjectArrayList extends ObjectList {

    public ObjectArrayList() {
    }

    public ObjectArrayList(int capacity) {
        super(capacity);
    }

    /** Appends count elements of source, starting at from. */
    public void addRange(ObjectList source, int from, int count) {
        addAll(source.subList(from, from + count));
    }

    /** Inserts count elements of source, starting at from, at index. */
    public void addFromArray(int index, Object[] source, int from, int count) {
        addAll(index, java.util.Arrays.asList(source).subList(from, from + count));
    }
}
