package com.dorlafen.sql;

import java.io.IOException;

public class PairedByteInputStream extends java.io.FilterInputStream {
	/**
	 * Constructs the stream over the supplied bytes.
	 */
	public PairedByteInputStream(byte[] buf) {
		super(new java.io.ByteArrayInputStream(buf));
	}

	public int read() throws IOException {

		// combines two bytes into one big-endian value
		int left = super.read();
		int right = super.read();

		if (left == -1 || right == -1) {
			return -1;
		} else {
			// Each read consumes two bytes: 0x01 then 0x02 gives 258. A lone trailing byte yields
			// -1.
			return (left << 8) + right;
		}
	}
}
