/*
 * Extends Cloneable and makes clone() public, returning Object.
 */
package com.dorlafen.global;

public abstract interface CopyableObject extends Cloneable {
	public abstract Object clone();
}
