package com.valsalia.text;

/**
 * Text of char buffers.
 */
public final class CharText {
	private CharText() {
	}

	/** The chars without the trailing pad chars. */
	public static String toTrimmedString(char[] buf, int off, int len, char pad) {
		int end = off + len;
		while (end > off && buf[end - 1] == pad)
			end--;
		return new String(buf, off, end - off);
	}
}
