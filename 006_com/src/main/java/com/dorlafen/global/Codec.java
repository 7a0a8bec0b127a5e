package com.dorlafen.global;

/**
 * Encodes ints and byte buffers.
 */
public interface Codec {

	/**
	 * Returns the encoded form of a single int.
	 */
	public int encodeInt(int value);
	
	/**
	 * Encodes the given bytes with the given length and returns the number
	 * of resulting bytes in cbuffer.
	 */
	public int encodeBytes(byte[] buffer, int length, byte[] cbuffer);
}
