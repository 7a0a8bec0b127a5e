/*
 * Array-backed last-in first-out stack of objects where size marks the top; reads outside
 * 0..size-1 return null rather than throw.
 */
package com.dorlafen.global;

import java.util.Stack;

public class ObjectStack {
    private Object[] elements;
    private int size;
    Stack history;
    
    public ObjectStack() {
        this(10);
    }
    
    public ObjectStack(int size) {
        this.elements = new Object[size];
    }
    
    public Object pop() {
        if (this.size > 0) {
            return elements[--this.size];
        }
        return null;
    }
    
    public Object popMany(int nElements) {
        // Drops nElements at once and returns the element at the new size index: with size 5,
        // popMany(2) leaves size 3 and returns the element at index 3. Asking for more than the
        // stack holds empties it and returns null.
        if (this.size >= nElements && this.size > 0) {
            this.size -= nElements;
            return elements[this.size];
        }
        this.size = 0;
        return null;
    }
    
    public Object peek() {
        return size > 0 ? elements[ size - 1] : null;
    }
    
    public boolean isEmpty() {
        return size == 0;
    }
    
    public Object get(int position) {
        if (position < 0 || position >= size) {
            return null;
        }
        return this.elements[ position];
    }
    
    public Object set(int position, Object e) {
        if (position < 0 || position >= size) {
            return null;
        }
        Object oldValue = elements[ position];
        
        elements[ position] = e;
        return oldValue;
    }
    
    public void push(Object o) {
        ensureCapacity(this.size + 1);
        this.elements[ this.size++] = o;
    }
    
    private void ensureCapacity(int minCapacity) {
        // Grows by half plus one, so the default 10 becomes 16; a larger minimum is used as is.
        if (minCapacity > elements.length) {
            // expand this array's capacity
            int newCapacity = (elements.length * 3) / 2 + 1;
            
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elements = ArrayUtil.copyRange(elements, 0, size, newCapacity);
        }
    }
    
    public void clear() {
        // Resets only the size; the array and the references in it stay.
        this.size = 0;
    }
    
    public int getSize() {
        return this.size;
    }
}
