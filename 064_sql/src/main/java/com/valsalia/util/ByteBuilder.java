package com.valsalia.util;

/**
 * A growable byte buffer.
 */
public class ByteBuilder {
	private byte[] buffer;
	private int length;

	public ByteBuilder(int capacity) {
		buffer = new byte[Math.max(capacity, 16)];
	}

	private void ensure(int more) {
		if (length + more > buffer.length) {
			byte[] b = new byte[Math.max(buffer.length * 2, length + more)];
			System.arraycopy(buffer, 0, b, 0, length);
			buffer = b;
		}
	}

	public void append(byte b) {
		ensure(1);
		buffer[length++] = b;
	}

	public void write(byte[] b) {
		ensure(b.length);
		System.arraycopy(b, 0, buffer, length, b.length);
		length += b.length;
	}

	public int length() {
		return length;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/** The first n bytes as a new array. */
	public byte[] toByteArray(int n) {
		return ByteArrays.slice(buffer, 0, n);
	}

	public String getString(String charset) {
		return StringCodec.decode(buffer, 0, length, charset);
	}

	public void reset() {
		length = 0;
	}
}
