/*
 * Implements a growable last-in-first-out stack of primitive ints backed by an array, where top
 * indexes the newest element and is -1 when empty. push doubles the array when it is full, pop and
 * peek throw on an empty stack, and size is always top plus one.
 */
package com.valsalia.global;

public final class IntStack {
    private int[] data;
    private int   top;

    public IntStack() {
        this(10);
    }

    public IntStack(int initialCapacity) {
        this.data = new int[initialCapacity];
        this.top = -1;
    }

    /**
     * throws ArrayIndexOutOfBoundsException if the stack is empty 
     */
    public int pop() {
        if (top >= 0) return data[top--];
        throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

    /**
     * throws ArrayIndexOutOfBoundsException if the stack is empty 
     */
    public int peek() {
        if (top >= 0) return data[top];
        throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

    public boolean isEmpty() {
        return top < 0;
    }

    public void push(int data) {
        if (top + 1 < this.data.length) this.data[++top] = data;
        else {
            // Doubling keeps pushes cheap on average, and max(1, ...) lets a stack built with
            // capacity 0 grow to 1 instead of doubling 0 to 0 and overflowing.
            resize(Math.max(1, this.data.length * 2));
            this.data[++top] = data;
        }
    }

    public void resize(int newCapacity) {
        if (newCapacity == data.length) return;
        int[] newStacks = new int[newCapacity];
        System.arraycopy(data, 0, newStacks, 0, Math.min(data.length, newCapacity));
        data = newStacks;
    }

    public void clear() {
        this.top = -1;
    }

    public int size() {
        return top + 1;
    }
}
