/*
 * Copyable object that exposes a value through getValue3.
 */
package com.dorlafen.global;

public interface ValueProvider extends CopyableObject {
    Object getValue3();
}
