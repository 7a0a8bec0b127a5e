/*
 * Single-method contract that compares two objects and returns an int.
 */
package com.dorlafen.global;

public interface Comparer {
    int compare(Object obj1, Object obj2);
}
