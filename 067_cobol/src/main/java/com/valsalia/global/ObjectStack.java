package com.valsalia.global;

/**
 * A stack whose elements can also be read by position from the bottom, as the parser reads the
 * symbols of a production.
 */
public class ObjectStack extends ObjectList {
	public void push(Object value) {
		add(value);
	}

	public Object pop() {
		return remove(size() - 1);
	}

	public Object peek() {
		return get(size() - 1);
	}

	public Object elementAt(int index) {
		return get(index);
	}
}
