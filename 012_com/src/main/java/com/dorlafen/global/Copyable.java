package com.dorlafen.global;

/**
 * An object that copies itself through clone(): the maps, lists and entries here copy their
 * values through it (see Equality.cloneValue).
 */
public interface Copyable extends Cloneable {
	Object clone();
}
