package com.valsalia.global;

/**
 * An ordered list of objects.
 */
public interface ObjectList {
	void add(Object o);

	Object get(int index);

	int size();

	/** Copies the elements into target, from its start. */
	void fillArray(Object[] target);
}
