/*
 * Single-method source that yields one byte per call.
 */
package com.dorlafen.global;

public interface NextByteSource {
    byte nextByte();
}
