package com.valsalia.global;

import java.io.CharArrayWriter;

/**
 * Growable character buffer that values render into; toString and toCharArray give its text.
 */
public class TextWriter extends CharArrayWriter {
	public TextWriter() {
		super();
	}

	public TextWriter(int initialSize) {
		super(initialSize);
	}
}
