package com.dorlafen.global;

/**
 * Multi-byte UTF-8 sequences the extended JSON lexer reads as one character, each with the text
 * it stands for. None ships with this release.
 */
public final class Utf8Table {
	private static final byte[][] SEQUENCES = {};
	private static final String[] TEXTS = {};

	private Utf8Table() {
	}

	/**
	 * The entry whose sequence starts the given bytes, or -1.
	 */
	public static int indexOf(byte[] bytes) {
		for (int i = 0; i < SEQUENCES.length; i++) {
			byte[] s = SEQUENCES[i];
			if (s.length <= bytes.length) {
				int j = 0;
				while (j < s.length && s[j] == bytes[j]) {
					j++;
				}
				if (j == s.length) {
					return i;
				}
			}
		}
		return -1;
	}

	public static byte[] bytesAt(int index) {
		return SEQUENCES[index];
	}

	public static String textAt(int index) {
		return TEXTS[index];
	}
}
