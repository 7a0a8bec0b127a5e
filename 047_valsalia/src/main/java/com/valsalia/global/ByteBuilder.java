package com.valsalia.global;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer: bytes are appended and toByteArray gives them.
 */
public class ByteBuilder extends ByteArrayOutputStream {
	public ByteBuilder() {
		super();
	}

	public ByteBuilder(int initialSize) {
		super(initialSize);
	}

	public void append(byte b) {
		write(b);
	}
}
