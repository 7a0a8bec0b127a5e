package com.dorlafen.global;

/**
 * Bits kept in int words, bit i in word i >> 5 at position i & 31.
 */
public class BitArrays {

	/**
	 * 1 if bit position is set in words, else 0; a position past the words reads 0.
	 */
	public static int bitAt(int[] words, int position) {
		int word = position >> 5;
		if (position < 0 || word >= words.length)
			return 0;
		return (words[word] >>> (position & 31)) & 1;
	}
}
