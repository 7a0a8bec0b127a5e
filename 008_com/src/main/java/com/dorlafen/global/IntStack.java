/*
 * Array-backed stack of primitive ints; top is the index of the top element, so -1 means empty and
 * size() is top+1.
 */
package com.dorlafen.global;

public final class IntStack {

    private int[] values;
    private int top;

    public IntStack() {
        this(10);
    }

    public IntStack(int size) {
        values = new int[size];
        top = -1;
    }

    public int pop() {
        if(top >= 0) {
            return values[top--];
        } else {
            throw new ArrayIndexOutOfBoundsException("stack underflow");
        }
    }

    public int peek() {
        if(top >= 0) {
            return values[top];
        } else {
            throw new ArrayIndexOutOfBoundsException("stack underflow");
        }
    }

    public boolean isEmpty() {
        return top < 0;
    }

    public void push(int value) {
        if (top + 1 < values.length) {
            values[++top] = value;
        } else {
            // Doubles capacity when full, e.g. the 11th push on a default stack grows 10 slots to
            // 20; the max with 1 lets a stack built with size 0 grow to one slot.
            resize(Math.max(1, values.length*2));
            values[++top] = value;
        }
    }

    public void resize(int newSize) {
        if(newSize != values.length) {
            int[] newArray = new int[newSize];
            System.arraycopy(values, 0, newArray, 0, Math.min(values.length, newSize));
            values = newArray;
        }
    }
    
    /**
     * Only resets top; old values stay in the array until overwritten.
     */
    public void clear() {
        top=-1;
    }

    public int size() {
        return top+1;
    }
}
