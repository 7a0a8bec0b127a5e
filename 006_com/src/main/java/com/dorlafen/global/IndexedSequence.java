package com.dorlafen.global;

/**
 * An indexed sequence of int values.
 */
public interface IndexedSequence extends Indexable {

	/**
	 * Number of values reachable through valueAt.
	 */
	public abstract int size();

	public int valueAt(int i);
}
