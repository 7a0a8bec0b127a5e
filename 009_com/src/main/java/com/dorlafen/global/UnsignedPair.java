/*
 * Holds two bytes widened to unsigned 0..255 ints with a label.
 */
package com.dorlafen.global;

class UnsignedPair {
	int first;
	int second;
	String label;
	public UnsignedPair(byte i, byte j, String label) {
		first = i & 0xff;
		second = j & 0xff;
		this.label = label;
	}
}
