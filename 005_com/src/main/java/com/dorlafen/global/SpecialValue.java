/*
 * Marker interface with no methods; implementers are recognized by type alone.
 */
package com.dorlafen.global;

public interface SpecialValue {
}
