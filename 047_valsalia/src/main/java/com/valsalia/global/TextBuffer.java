package com.valsalia.global;

/**
 * Marker of a text value whose toString is its text, as ValueConverter.toStr tests it.
 */
public interface TextBuffer {
}
