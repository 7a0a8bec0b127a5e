package com.valsalia.global;

/**
 * A value whose copy is its clone, as ValueConverter.deepCopy asks of it.
 */
public interface CloneInterface {
	Object clone();
}
