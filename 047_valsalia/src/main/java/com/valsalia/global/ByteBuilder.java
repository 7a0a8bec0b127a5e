package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

/**
 * Growable byte buffer that records are built in: bytes and little-endian shorts, ints and longs
 * are appended, and a short or int already written may be filled in later at its position.
 */
public class ByteBuilder extends ByteArrayOutputStream {
	public ByteBuilder() {
		super();
	}

	public ByteBuilder(int initialSize) {
		super(initialSize);
	}

	private void appendNumber(long value, int length) {
		for (int i = 0; i < length; i++, value >>>= 8)
			write((int) value);
	}

	public void append(byte b) {
		write(b);
	}

	public void appendByte(byte b) {
		write(b);
	}

	public void writeByte(int b) {
		write(b);
	}

	public void appendShort(int value) {
		appendNumber(value, 2);
	}

	public void writeShort(int value) {
		appendNumber(value, 2);
	}

	public void appendInt(int value) {
		appendNumber(value, 4);
	}

	public void writeInt(int value) {
		appendNumber(value, 4);
	}

	public void writeLong(long value) {
		appendNumber(value, 8);
	}

	public void appendBuilder(ByteBuilder other) {
		write(other.buf, 0, other.count);
	}

	/** The buffer itself, for bytes written in place at a known position. */
	public byte[] getBuffer() {
		return buf;
	}

	/**
	 * The buffer, grown (zero-filled) to hold at least length bytes, for a record built at known
	 * positions; the size stays until setPosition.
	 */
	public byte[] ensureCapacity(int length) {
		if (buf.length < length)
			buf = java.util.Arrays.copyOf(buf, Math.max(length, buf.length << 1));
		return buf;
	}

	/** Sets the size to position; later writes append from there. */
	public void setPosition(int position) {
		ensureCapacity(position);
		count = position;
	}

	/** Inserts b at position, moving the bytes after it up by one. */
	public void insertByte(int position, byte b) {
		ensureCapacity(count + 1);
		System.arraycopy(buf, position, buf, position + 1, count - position);
		buf[position] = b;
		count++;
	}

	/** Appends count zero bytes, to be filled in later. */
	public void reserve(int count) {
		for (int i = 0; i < count; i++)
			write(0);
	}

	public int length() {
		return count;
	}

	/** The first length bytes. */
	public byte[] toBytes(int length) {
		return java.util.Arrays.copyOf(buf, length);
	}

	/** Fills in a short at position, as a length written before its record was complete. */
	public void writeAt(int position, int value) {
		BigEndianWriter.writeInt(value, buf, position, 2);
	}

	public void writeShortAt(int position, int value) {
		BigEndianWriter.writeInt(value, buf, position, 2);
	}

	public void writeIntAt(int position, int value) {
		BigEndianWriter.writeInt(value, buf, position, 4);
	}

	/** The bytes written so far as text in the charset (a line AbstractConnection reads). */
	public String readString(String charset) throws SQLException {
		return CharsetCodec.decode(toByteArray(), charset);
	}
}
