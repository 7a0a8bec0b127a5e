package com.dorlafen.global;

/**
 * Supplies bytes one at a time; each call yields the next byte.
 */
public interface ByteSource {
	public byte nextByte();
}
