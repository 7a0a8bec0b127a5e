package com.dorlafen.global;

/**
 * A container whose copies are made with clone.
 */
public interface MapBase extends Cloneable {
}
