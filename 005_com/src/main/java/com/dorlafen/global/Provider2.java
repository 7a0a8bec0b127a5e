/*
 * Declares one no-argument method that returns an arbitrary Object.
 */
package com.dorlafen.global;

public interface Provider2 {
	Object provide();
}
