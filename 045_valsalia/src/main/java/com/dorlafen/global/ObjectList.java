package com.dorlafen.global;

/**
 * Growable list of objects, read by index.
 */
public class ObjectList extends java.util.ArrayList<Object> {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    /** count new lists of the given capacity. */
    public static ObjectList[] newArray(int count, int capacity) {
        ObjectList[] lists = new ObjectList[count];
        for (int i = 0; i < count; i++) {
            lists[i] = new ObjectList(capacity);
        }
        return lists;
    }

    /** Removes the element at index and returns it. */
    public Object take(int index) {
        return remove(index);
    }

    /** Adds values from index from on. */
    public void addArray(Object[] values, int from) {
        for (int i = from; i < values.length; i++) {
            add(values[i]);
        }
    }

    /** Sets the element at index. */
    public void replace(int index, Object value) {
        set(index, value);
    }
}
