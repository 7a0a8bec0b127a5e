package com.dorlafen.global;

/**
 * A holder of a value.
 */
public interface ValueHolder extends Copyable {
	/**
	 * Get the value held.
	 * 
	 * @return the Object
	 */
	Object getValue();
}
