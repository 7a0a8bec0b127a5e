package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a byte array as a sequence of big-endian two-byte values.
 */
public class ShortInputStream extends FilterInputStream {
	public ShortInputStream(byte[] data) {
		super(new ByteArrayInputStream(data));
	}
	
	/** Reads two bytes and combines them into a single int value. */
    public int read() throws IOException {
        int short1 = super.read();
        int short2 = super.read();
        // A trailing odd byte is dropped and reported as end of stream.
        if (short1 == -1 || short2 == -1) {
        	return -1;
        } else {
        	// Bytes 0x12 and 0x34 give 0x1234, which is 4660. Results range from 0 to 65535.
        	return (short1 << 8) + short2;
        }
    }
}
