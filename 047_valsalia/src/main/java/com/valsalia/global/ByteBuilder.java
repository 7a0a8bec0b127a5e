package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

	/** All of the bytes, appended (OutputStream's form declares an IOException this never throws). */
	@Override
	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	/**
	 * The bytes decoded in the charset named: a Java name, or one written with '_' for '-' as
	 * callers name them (AccessDatabase's "UTF_8").
	 */
	@Override
	public String toString(String charset) {
		java.nio.charset.Charset cs;
		try {
			cs = java.nio.charset.Charset.forName(charset);
		} catch (IllegalArgumentException e) {
			cs = java.nio.charset.Charset.forName(charset.replace('_', '-'));
		}
		return new String(buf, 0, count, cs);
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

	/** Where readObject() reads the next object of the bytes written. */
	private int readPosition;

	/**
	 * Appends obj as a record: a tag, then null, an Object[], ObjectArrayList or HashBucketBase with
	 * each item written through handler, or any other serializable value as its serialized bytes; a
	 * ByteWritable writes its own record, which a handler reads back.
	 */
	public void appendObject(Object obj, CodecHandler handler) throws SQLException {
		if (obj == null) {
			write(0);
		} else if (obj instanceof Object[]) {
			Object[] items = (Object[]) obj;
			write(1);
			appendItems(items, handler);
		} else if (obj instanceof ObjectArrayList) {
			write(2);
			appendItems(((ObjectArrayList) obj).toArray(), handler);
		} else if (obj instanceof ByteWritable) {
			((ByteWritable) obj).serialize(this);
		} else if (obj instanceof HashBucketBase) {
			write(3);
			appendItems(((HashBucketBase) obj).keys(), handler);
			appendItems(((HashBucketBase) obj).values(), handler);
		} else {
			write(4);
			try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(obj);
				out.flush();
				appendInt(bytes.size());
				bytes.writeTo(this);
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
	}

	private void appendItems(Object[] items, CodecHandler handler) throws SQLException {
		appendInt(items.length);
		for (Object item : items)
			if (handler == null || !handler.encode(this, item))
				appendObject(item, null);
	}

	/** The next object record of the bytes written, as appendObject wrote it without a handler. */
	public Object readObject() throws SQLException {
		int[] position = { readPosition };
		Object obj = readObject(toByteArray(), position, null);
		readPosition = position[0];
		return obj;
	}

	/** Reads the object record at position[0], its items through handler, and moves past it. */
	public static Object readObject(byte[] data, int[] position, CodecHandler handler) throws SQLException {
		int tag = data[position[0]++];
		switch (tag) {
		case 0:
			return null;
		case 1:
			return readItems(data, position, handler);
		case 2:
			return new ObjectArrayList(java.util.Arrays.asList(readItems(data, position, handler)));
		case 3: {
			Object[] keys = readItems(data, position, handler);
			Object[] values = readItems(data, position, handler);
			HashBucketBase map = new HashBucketBase(Math.max(keys.length, 1));
			for (int i = 0; i < keys.length; i++)
				map.put(keys[i], values[i]);
			return map;
		}
		case 4: {
			int length = readInt(data, position);
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, position[0], length))) {
				position[0] += length;
				return in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
		default:
			throw new SQLException("Unknown object record tag: " + tag);
		}
	}

	private static Object[] readItems(byte[] data, int[] position, CodecHandler handler) throws SQLException {
		Object[] items = new Object[readInt(data, position)];
		for (int i = 0; i < items.length; i++)
			items[i] = handler != null ? handler.decode(data, position) : readObject(data, position, null);
		return items;
	}

	private static int readInt(byte[] data, int[] position) {
		position[0] += 4;
		return BigEndianWriter.readInt(data, position[0] - 4, 4);
	}
}
