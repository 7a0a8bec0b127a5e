package com.valsalia.global;

/**
 * A type whose objects can be cloned.
 */
public interface CloneInterface extends Cloneable {
    public Object clone();
}
