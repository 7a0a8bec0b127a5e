/*
 * Exposes one byte value, and IndexedList builds on this interface.
 */
package com.dorlafen.global;

public interface ByteValue {
	byte getByte();
}
