package com.valsalia.global;

/**
 * A stack of ints.
 */
public class IntStack {
    private int[] items = new int[16];
    private int size;

    public void push(int value) {
        if (size == items.length) items = java.util.Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }

    public int peek() {
        if (size == 0) throw new java.util.EmptyStackException();
        return items[size - 1];
    }

    public int pop() {
        int value = peek();
        size--;
        return value;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
