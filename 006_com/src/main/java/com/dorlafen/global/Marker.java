package com.dorlafen.global;

/**
 * Empty marker interface.
 */
public interface Marker {

}
