/*
 * Last-in, first-out stack of ints in a growable array, where pop and peek throw on an empty
 * stack.
 */
package com.dorlafen.global;

public final class IntStack {
	private int data[];
	/**
	 * Index of the top element, -1 when empty, so size() is top + 1.
	 */
	private int top;

	public IntStack() {
		this(10);
	}

	public IntStack(int size) {
		data = new int[size];
		this.top = -1;
	}

	public int pop() {
		if (top >= 0)
			return data[top--];
		else
			throw new ArrayIndexOutOfBoundsException("stack underflow");
	}

	public int peek() {
		if (top >= 0)
			return data[top];
		else
			throw new ArrayIndexOutOfBoundsException("stack underflow");
	}

	public boolean isEmpty() {
		return top < 0;
	}

	public void push(int element) {
		if ((top + 1) < data.length)
			data[++top] = element;
		else {
			// Doubling starts from 1 so that a stack built with size 0 can still grow.
			ensureCapacity(Math.max(1, data.length * 2));
			data[++top] = element;
		}
	}

	public void ensureCapacity(int size) {
		if (size != data.length) {
			int elements[] = new int[size];
			System.arraycopy(data, 0, elements, 0, Math.min(data.length, size));
			data = elements;
			// Shrinking keeps only the bottom elements: five elements resized to 3 leave top at 2.
			if (top >= size)
				top = size - 1;
		}
	}

	public void clear() {
		top = -1;
	}

	public int size() {
		return top + 1;
	}
}
