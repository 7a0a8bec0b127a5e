package com.valsalia.global;

/**
 * The list that the parsers and the table code fill: an object list that also takes a range of
 * another list and copies itself into an array.
 */
public class ParseList extends ObjectList {

    public ParseList() {
    }

    public ParseList(int capacity) {
        super(capacity);
    }

    /** Sets the element at index; an index at or past the end grows the list to it. */
    public Object set(int index, Object element) {
        while (size() <= index)
            add(null);
        return super.set(index, element);
    }

    /** Adds count elements of from, starting at its index start. */
    public void addRange(ObjectList from, int start, int count) {
        addAll(from.subList(start, start + count));
    }

    /** Adds the elements of from, starting at its index start. */
    public void addAll(Object[] from, int start) {
        for (int i = start; i < from.length; i++)
            add(from[i]);
    }

    /** Copies the elements into the start of array. */
    public void copyInto(Object[] array) {
        for (int i = 0; i < size(); i++)
            array[i] = get(i);
    }

    public Object getItem(int index) {
        return get(index);
    }

    /** Puts value at index, the elements from index on moved one place up. */
    public void insert(int index, Object value) {
        add(index, value);
    }

    public Object delete(int index) {
        return remove(index);
    }
}
