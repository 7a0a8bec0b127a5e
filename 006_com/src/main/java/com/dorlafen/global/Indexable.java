package com.dorlafen.global;

public interface Indexable {
	/** Adds a row number to the collection. */
	void add(int value);
}
