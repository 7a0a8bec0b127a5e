/*
 * Lets a type report an int count.
 */
package com.dorlafen.global;

public interface Countable {
    public int count();
}
