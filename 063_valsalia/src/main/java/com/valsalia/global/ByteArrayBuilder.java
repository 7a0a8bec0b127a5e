package com.valsalia.global;

import java.io.OutputStream;

/** A growable byte array output stream.
 *
 */
public final class ByteArrayBuilder extends OutputStream
{
	private byte[] buffer;
	private int count;
	private int initialCapacity;

	/**
	 * Reserve or allocate data.
	 *
	 * When data gets written to the stream, fill this as much as possible then set "count"
	 *
	 * @param count number of bytes to reserve
	 *
	 * @return buffer to write into
	 */
	public byte[] reserve(int count) {
		// Returns the live buffer. Callers fill it directly and then call setCount, because the
		// count is not changed here.
		if (buffer.length < count) {
			grow(count);
		}
		return buffer;
	}

	/**
	 * for getting at the raw buffer
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		// The live array; it is valid only up to getCount() and is replaced whenever the buffer
		// grows.
		return buffer;
	}
	/**
	 * Creates a new byte array output stream.  The buffer capacity is
	 * initially 16 bytes, though its size increases if necessary.
	 */
	public ByteArrayBuilder() {
		this(16);
	}

	/**
	 * Creates a new byte array output stream with the given initial
	 * capacity, though its size increases if necessary.
	 */
	public ByteArrayBuilder(int capacity) {
		this.initialCapacity = capacity;
		buffer = new byte[this.initialCapacity];
	}

	/**
	 * @return the number of bytes written
	 */
	public int getCount() {
		return count;
	}

	public void reset() {
		count = 0;
		// The buffer shrinks back only if it exceeds the initial capacity by more than 4096 bytes.
		// With an initial 16 bytes, a 5000-byte buffer is replaced and a 4000-byte one is kept.
		if (buffer.length > initialCapacity && buffer.length - initialCapacity > 4096) {
			buffer = new byte[initialCapacity];
		}
	}

	/**
	 * Increases the capacity if necessary to ensure that it can hold
	 * at least the number of elements specified by the minimum
	 * capacity argument.
	 *
	 * @param minCapacity the desired minimum capacity.
	 */
	private void grow(int minCapacity) {
		// Grows to (length + 1) * 2, so 16 becomes 34, or to minCapacity if that is larger.
		// Overflow to a negative value is clamped to Integer.MAX_VALUE.
		int nc = (buffer.length + 1) * 2;
		if (nc < 0) {
			nc = Integer.MAX_VALUE;
		}
		else if (minCapacity > nc) {
			nc = minCapacity;
		}

		byte newbuf[] = new byte[nc];
		int copyBytes = buffer.length > minCapacity ? minCapacity : buffer.length;
		System.arraycopy(buffer, 0, newbuf, 0, copyBytes);
		buffer = newbuf;
	}

	public String decode(String encoder) {
		return StringCodec.decode(buffer, 0, count, encoder);
	}

	public String toString() {
		return decode((String)null);
	}

	/**
	 * Creates a newly allocated byte array. Its size is the current
	 * size of this output stream and the valid contents of the buffer
	 * have been copied into it.
	 *
	 * @return the current contents of this output stream, as a byte array.
	 */
	public byte[] toByteArray() {
		byte[] ret = new byte[count];
		System.arraycopy(buffer, 0, ret, 0, count);
		return ret;
	}

	/**
	 * Writes the specified bytes to this byte array output stream.
	 *
	 * @param   b   the bytes to be written.
	 */
	public void write(byte b[]) {
		// A null array is ignored rather than rejected.
		if (b != null) write(b, 0, b.length);
	}

	/**
	 * Writes len bytes of b, starting at off, to this byte array output stream.
	 *
	 * @param   b   the bytes to be written.
	 */
	public void write(byte b[], int off, int len) {
		if (len > 0) {
			int newcount = count + len;
			if (newcount > buffer.length) {
				grow(newcount);
			}
			System.arraycopy(b, off, buffer, count, len);
			count = newcount;
		}
	}

	/**
	 * Writes the contents of another builder to this byte array output stream.
	 *
	 * @param   b   the builder whose bytes are written.
	 */
	public void writeBuffer(ByteArrayBuilder b) {
		if (b.getCount() > 0) write(b.buffer, 0, b.getCount());
	}

	/**
	 * Writes the specified byte to this byte array output stream.
	 *
	 * @param   b   the byte to be written.
	 */
	public void write(int b) {
		int newcount = count + 1;
		if (newcount > buffer.length) {
			// This path doubles the buffer itself instead of calling grow: a 16-byte buffer
			// becomes 32.
			byte newbuf[] = new byte[Math.max(buffer.length << 1, newcount)];
			System.arraycopy(buffer, 0, newbuf, 0, count);
			buffer = newbuf;
		}
		// Only the low 8 bits of b are stored, as OutputStream.write(int) specifies.
		buffer[count] = (byte)b;
		count = newcount;
	}

	public void writeByte(byte b) {
		int newcount = count + 1;
		if (newcount > buffer.length) {
			grow(newcount);
		}

		buffer[count++] = b;
	}

	public void setCount(int c) {
		// The count is not checked against the buffer length.
		count = c;
	}

	public void writeInt(int value) {
		// putInt does not move the count, so writeInt advances it here.
		putInt(count, value);
		count += 4;
	}

	public void putInt(int pos, int value) {
		// Ensure there's enough room for writing the int at the specified position
		if ((pos + 4) > buffer.length) {
			grow(pos + 4);
		}

		// big-endian: the lowest byte goes last
		for (int i = 3; i >= 0; i--) {
			buffer[pos + i] = (byte)(value & 0xFF);
			value >>>= 8;
		}
	}

	public int getInt(int a) {
		// Reads four bytes big-endian starting at a, the inverse of putInt. The & 0xff masks stop
		// negative bytes from sign-extending.
		int m = buffer[a++] & 0xff;
		for (int i = 0; i < 3; i++)
			m = (m << 8) + (buffer[a + i] & 0xff);
		return m;
	}

	/**
	 * inserts c copies of v into the buffer
	 * at position a
	 * @param a insertion position
	 * @param v fill byte
	 * @param c number of bytes to insert
	 */
	public void insertFill(int a, byte v, int c) {
		// A non-positive count, or a position outside 0..count, does nothing.
		if ((c <= 0) || (a > count) || (a < 0)) return;
		if (count + c > buffer.length) {
			grow(count + c);
		}
		// The tail is shifted right by c before the gap is filled. With count 5, a = 2 and c = 3,
		// bytes 2..4 move to 5..7 and bytes 2..4 take v.
		System.arraycopy(buffer, a, buffer, (a + c), count - a);
		for (int i = 0; i < c; i++) {
			buffer[a + i] = v;
		}
		count += c;
	}
}
