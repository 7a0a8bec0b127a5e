package com.dorlafen.global;

import java.util.Arrays;

/** A stack of ints. */
public final class IntStack implements java.io.Serializable {
    private int[] items;
    private int size;

    public IntStack() {
        this(16);
    }

    public IntStack(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    public void push(int value) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = value;
    }

    public int pop() {
        return items[--size];
    }

    public int peek() {
        return items[size - 1];
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }
}
