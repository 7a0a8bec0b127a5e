/*
 * Minimal contract for anything that can report an element count.
 */
package com.dorlafen.global;

public interface Countable {

    int size();

}
