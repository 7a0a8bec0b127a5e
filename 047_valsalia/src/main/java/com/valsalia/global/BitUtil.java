package com.valsalia.global;

/**
 * Bit reads over int words: bit i is bit (i % 32) of word i / 32, lowest bit first.
 */
public final class BitUtil {
	private BitUtil() {
	}

	/** 1 when bit index is set, else 0 (also past the last word). */
	public static int getBit(int[] words, int index) {
		int w = index >>> 5;
		return w < words.length ? (words[w] >>> (index & 31)) & 1 : 0;
	}
}
