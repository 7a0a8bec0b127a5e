package com.valsalia.global;

import java.util.ArrayList;

/** A stack of objects: parser states, namespace scopes, saved contexts. */
public class ObjectStack {
    private final ArrayList<Object> items;

    public ObjectStack() {
        this(10);
    }

    public ObjectStack(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public Object push(Object value) {
        items.add(value);
        return value;
    }

    /** Takes off and gives the top; an empty stack gives null. */
    public Object pop() {
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }

    /** The top, left in place; an empty stack gives null. */
    public Object peek() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** The element at index, counted from the bottom. */
    public Object elementAt(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }
}
