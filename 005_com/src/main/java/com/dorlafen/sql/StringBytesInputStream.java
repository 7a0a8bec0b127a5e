package com.dorlafen.sql;

import java.io.IOException;
import java.io.InputStream;

/**
 * Emits two bytes per char, high byte first: 'A' (0x0041) gives 0x00 then 0x41.
 */
public class StringBytesInputStream extends InputStream {
	private String source;
	private int remaining;
	private int charIndex = 0;
	private boolean highByteNext = false;

	/**
	 * Constructs the stream with the supplied source string.
	 */
	public StringBytesInputStream(String text) {
		source = text;
		// Counts bytes, not chars.
		remaining = source.length() * 2;
	}

	public int read() throws IOException {
		if (remaining == 0) {
			return -1;
		}
		remaining--;
		char c = source.charAt(charIndex);
		if (highByteNext) {
			highByteNext = false;
			charIndex++;
			return c & 0x00FF;
		} else {
			highByteNext = true;
			return (c & 0xFF00) >> 8;
		}
	}

	public int available() throws IOException {
		return remaining;
	}
}
