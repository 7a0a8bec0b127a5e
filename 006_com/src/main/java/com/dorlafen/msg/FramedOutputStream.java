package com.dorlafen.msg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes whole frames, each with its type, flags and compressed size ahead of
 * its bytes.
 */
public abstract class FramedOutputStream extends OutputStream {
	public abstract void writeFrame(byte type, int flags, int compressed, byte[] values, int offset, int length)
			throws IOException;
}
