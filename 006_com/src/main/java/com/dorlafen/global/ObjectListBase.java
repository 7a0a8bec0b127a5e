package com.dorlafen.global;

/**
 * A list kept in an array of its own: the count of its elements, each read back through getElement.
 */
public abstract class ObjectListBase {
	protected int elementCount;

	public int size() {
		return elementCount;
	}

	public abstract Object getElement(int index);

	/** Puts element at index and gives what was there. */
	public abstract Object set(int index, Object element);

	/** The element at index, as getElement gives it. */
	public Object get(int index) {
		return getElement(index);
	}
}
