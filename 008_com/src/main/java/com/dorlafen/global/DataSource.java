package com.dorlafen.global;

/**
 * A source of values that can be copied: a clone reads on from where the original stands.
 */
public interface DataSource extends Cloneable {
    Object clone();
}
