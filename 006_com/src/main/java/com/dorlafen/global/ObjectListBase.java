package com.dorlafen.global;

/**
 * A list kept in an array of its own: the count of its elements, each read back through get2.
 */
public abstract class ObjectListBase {
	protected int elementCount;

	public int size() {
		return elementCount;
	}

	public abstract Object get2(int index);

	/** The element at index, as get2 gives it. */
	public Object get(int index) {
		return get2(index);
	}
}
