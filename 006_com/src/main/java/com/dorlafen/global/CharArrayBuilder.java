package com.dorlafen.global;

/**
 * A growing array of chars.
 */
public class CharArrayBuilder {
	private char[] chars;
	private int size;

	public CharArrayBuilder(int capacity) {
		chars = new char[capacity];
	}

	public void append(char[] source, int offset, int length) {
		if (size + length > chars.length) {
			char[] grown = new char[Math.max(chars.length * 2, size + length)];
			System.arraycopy(chars, 0, grown, 0, size);
			chars = grown;
		}
		System.arraycopy(source, offset, chars, size, length);
		size += length;
	}

	public char[] toCharArray() {
		char[] result = new char[size];
		System.arraycopy(chars, 0, result, 0, size);
		return result;
	}
}
