package com.dorlafen.global;

import java.util.Stack;

/**
 * Array-backed stack. pop, peek and get return null on an empty stack or a bad index instead of
 * throwing.
 */
public class ObjectStack {

    public ObjectStack() {
        this(10);
    }

    public ObjectStack(int initialCapacity) {
        elements = new Object[initialCapacity];
    }

    /**
     * The popped slot is not cleared, so the array still references the object.
     */
    public Object pop() {
        return size > 0 ? elements[--size] : null;
    }

    /**
     * Drops n entries and returns the deepest one dropped. With size 5 and n 2, size becomes 3 and
     * elements[3] is returned. If n is size, the stack empties and elements[0] is returned; if n
     * exceeds size, the stack empties and null is returned.
     */
    public Object discard(int n) {
        if (size >= n && size > 0) {
            size = size - n ;
            return elements[size] ;
        } else {
            size = 0 ;
            return null ;
        }
    }

    public Object peek() {
        return size > 0 ? elements[size - 1] : null;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public Object get(int n) {
        return n >= 0 && n < size ? elements[n] : null;
    }

    public Object set(int n, Object value) {
        if (n >= 0 && n < size) {
            Object old = elements[n];
            elements[n] = value ;
            return old ;
        } else {
            return null ;
        }
    }

    public void push(Object element) {
        ensureCapacity(size + 1);
        elements[size++] = element;
    }

    private void ensureCapacity(int minCapacity) {
        int oldCap = elements.length;
        if (minCapacity > oldCap) {
            int newCap = ((oldCap * 3) / 2) + 1;
            if (newCap < minCapacity)
                newCap = minCapacity;
            elements = ArrayUtil.growArray(elements, 0, size, newCap);
        }
    }

    /**
     * Nulls the used slots so the array stops referencing the popped objects.
     */
    public void clear() {
        for (int i = 0; i < size; ++i) {
            elements[i] = null;
        }
        size = 0;
    }

    public int size() {
        return size ;
    }


    Stack stack ;
    private Object elements[];

    private int size;

}
