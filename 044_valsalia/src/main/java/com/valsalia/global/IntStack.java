/*
 * Last-in, first-out int stack on IntList with the top at the list's end; pop and peek expect a
 * non-empty stack.
 */
package com.valsalia.global;

public class IntStack extends IntList {
    public IntStack() {
        super(10);
    }

    public void push(int i) {
        add(i);
    }

    public int pop() {
        int peek = peek();
        removeAt(size() - 1);
        return peek;
    }

    public int peek() {
        return get(size() - 1);
    }

    public boolean isEmpty() {
        return size() <= 0;
    }
}
