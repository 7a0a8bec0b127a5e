package com.dorlafen.global;

/**
 * A collection that ints are added to.
 */
public interface IntCollection {

	public void add(int value);
}
