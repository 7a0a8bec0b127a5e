/*
 * Declares an interface with no methods, so implementing it adds only a type.
 */
package com.dorlafen.global;

public interface Marker {

}
