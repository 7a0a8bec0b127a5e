package com.dorlafen.global;

/**
 * An object that gives a copy of itself through a public clone.
 */
public interface Copyable extends Cloneable {
    Object clone();
}
