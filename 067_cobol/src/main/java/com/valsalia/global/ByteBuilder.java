package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable byte buffer whose array can be read and written in place.
 */
public class ByteBuilder {
	private byte[] bytes;
	private int count;

	public ByteBuilder() {
		this(32);
	}

	public ByteBuilder(int capacity) {
		bytes = new byte[Math.max(capacity, 1)];
	}

	private void ensure(int size) {
		if (size > bytes.length)
			bytes = Arrays.copyOf(bytes, Math.max(size, bytes.length * 2));
	}

	public int length() {
		return count;
	}

	public void setLength(int length) {
		ensure(length);
		if (length > count)
			Arrays.fill(bytes, count, length, (byte) 0);
		count = length;
	}

	public byte byteAt(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(index + " of " + count);
		return bytes[index];
	}

	public void set(int index, byte b) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(index + " of " + count);
		bytes[index] = b;
	}

	/** The backing array; its first length() bytes are the content. */
	public byte[] getBytes() {
		return bytes;
	}

	public void write(byte[] source) {
		write(source, 0, source.length);
	}

	public void write(byte[] source, int offset, int length) {
		ensure(count + length);
		System.arraycopy(source, offset, bytes, count, length);
		count += length;
	}

	public void insert(int index, byte b) {
		insert(index, b, 1);
	}

	public void insert(int index, byte b, int times) {
		if (times <= 0)
			return;
		ensure(count + times);
		System.arraycopy(bytes, index, bytes, index + times, count - index);
		Arrays.fill(bytes, index, index + times, b);
		count += times;
	}

	/** Removes length bytes from start on. */
	public void delete(int start, int length) {
		System.arraycopy(bytes, start + length, bytes, start, count - start - length);
		count -= length;
	}
}
