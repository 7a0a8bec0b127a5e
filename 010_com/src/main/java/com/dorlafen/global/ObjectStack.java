package com.dorlafen.global;

/**
 * A stack of Objects.
 */
public class ObjectStack {

    /**
     * Live elements sit in 0..size-1, with the top at size-1.
     */
    private Object[] elements;
    private int size;

    public ObjectStack() {
        this(10);
    }

    public ObjectStack(int capacity) {
        this.elements = new Object[capacity];
    }

    /**
     * Pops off the top element from the stack, or returns null if it is empty.
     */
    public Object pop() {
        if (size > 0) {
            // The slot is not nulled, so the popped object stays referenced until it is
            // overwritten.
            return this.elements[--size];
        } else {
            return null;
        }
    }

    /**
     * Gets the top element on the stack, or null if it is empty.
     */
    public Object peek() {
        if (size > 0) {
            return this.elements[size - 1];
        } else {
            return null;
        }
    }

    /**
     * Returns true if the stack is empty; otherwise false.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Get element at INDEX.  If out of range, it returns null.
     */
    public Object get(int index) {
        // A stored null and an out-of-range index both return null.
        if (index >= 0 && index < size) {
            return elements[index];
        } else {
            return null;
        }
    }

    /**
     * Set element at INDEX.
     *
     * @return  previous element at provided position, or null if out of range
     */
    public Object set(int index, Object x) {
        if (index >= 0 && index < size) {
            Object oldvalue = elements[index];
            elements[index] = x;
            return oldvalue;
        } else {
            return null;
        }
    }

    /**
     * Pushes OBJ on top of the stack.
     */
    public void push(Object obj) {
        ensureCapacity(size + 1);
        this.elements[size] = obj;
        size += 1;
    }

    /**
     * Increases the capacity of this stack, if necessary,
     * to ensure  that it can hold at least the number of elements specified
     * by the minimum capacity argument.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > elements.length) {
            // Grows by half plus one, so 10 becomes 16. If that is still short, it jumps to
            // MINCAPACITY.
            int newCapacity = (elements.length * 3) / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elements = ArrayUtil.copyOf(elements, 0, size, newCapacity);
        }
    }

    /**
     * Removes all elements without releasing them.
     */
    public void clear() {
        size = 0;
    }

    /**
     * The size of this collection.
     */
    public int getSize() {
        return size;
    }
}
