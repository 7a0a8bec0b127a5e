package com.dorlafen.core;

/**
 * An object that stands for itself by name: a column equals it only when they are the same
 * object.
 */
public interface Nameable {
}
