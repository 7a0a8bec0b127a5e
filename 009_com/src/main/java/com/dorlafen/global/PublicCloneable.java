/*
 * Exposes clone publicly, so holders of this type can copy implementers.
 */
package com.dorlafen.global;

public interface PublicCloneable extends Cloneable {

	public Object clone();

}
