/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.dorlafen.global;

public interface Marker {
}
