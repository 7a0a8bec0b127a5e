package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A growable byte buffer: the frames of the message protocol are built in it, and values are
 * written to it and read back in a binary form. Numbers are big-endian.
 * <p>
 * writeObject offers each value to its Context first; other values are written as a type code and
 * their content: null, String, Integer, Long, Short, Double, Float, Boolean, BigDecimal, byte[],
 * ObjectList and ObjectHashMap (whose elements are written the same way).
 */
public class Buffer {
	/**
	 * What a Context's read gives for a type code it doesn't know.
	 */
	public static final Object UNMATCHED = new Object();

	private static final byte NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, SHORT = 4, DOUBLE = 5, FLOAT = 6,
			BOOLEAN = 7, DECIMAL = 8, BYTES = 9, LIST = 10, MAP = 11;

	private byte[] data;
	private int size;

	public Buffer() {
		this(256);
	}

	public Buffer(int capacity) {
		data = new byte[Math.max(capacity, 16)];
	}

	/**
	 * A buffer holding the given bytes.
	 */
	public Buffer(byte[] bytes) {
		data = bytes;
		size = bytes.length;
	}

	/**
	 * The buffer's own array; its first size() bytes are the content.
	 */
	public byte[] getBytes() {
		return data;
	}

	public int size() {
		return size;
	}

	public void setLength(int length) {
		ensureCapacity(length);
		size = length;
	}

	public void reset() {
		size = 0;
	}

	/**
	 * Leaves n bytes for later (see putHeader).
	 */
	public void skip(int n) {
		setLength(size + n);
	}

	/**
	 * Grows the array to hold at least capacity bytes and gives it.
	 */
	public byte[] ensureCapacity(int capacity) {
		if (capacity > data.length) {
			byte[] bigger = new byte[Math.max(capacity, data.length * 2)];
			System.arraycopy(data, 0, bigger, 0, size);
			data = bigger;
		}
		return data;
	}

	public int getInt(int pos) {
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8)
				| (data[pos + 3] & 0xFF);
	}

	/**
	 * Writes the int at pos, within what is already written or skipped.
	 */
	public void putHeader(int pos, int value) {
		data[pos] = (byte) (value >>> 24);
		data[pos + 1] = (byte) (value >>> 16);
		data[pos + 2] = (byte) (value >>> 8);
		data[pos + 3] = (byte) value;
	}

	/**
	 * A copy of the bytes from index from up to index to.
	 */
	public byte[] copyRange(int from, int to) {
		byte[] copy = new byte[to - from];
		System.arraycopy(data, from, copy, 0, copy.length);
		return copy;
	}

	/**
	 * A copy of the content.
	 */
	public byte[] toByteArray() {
		return copyRange(0, size);
	}

	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length) {
		ensureCapacity(size + length);
		System.arraycopy(bytes, offset, data, size, length);
		size += length;
	}

	public void writeByte(int b) {
		ensureCapacity(size + 1);
		data[size++] = (byte) b;
	}

	public void writeInt(int value) {
		ensureCapacity(size + 4);
		putHeader(size, value);
		size += 4;
	}

	private void writeLong(long value) {
		writeInt((int) (value >>> 32));
		writeInt((int) value);
	}

	private void writeText(String text) {
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		writeInt(bytes.length);
		write(bytes);
	}

	/**
	 * Writes the value in its binary form, offering it to the context first.
	 */
	public void writeObject(Object value, Context context) throws SQLException {
		writeObject(value, context, new Object[0]);
	}

	private void writeObject(Object value, Context context, Object[] parents) throws SQLException {
		if (context != null && value != null && context.write(this, parents, value)) {
			return;
		}
		if (value == null) {
			writeByte(NULL);
		} else if (value instanceof String) {
			writeByte(STRING);
			writeText((String) value);
		} else if (value instanceof Integer) {
			writeByte(INTEGER);
			writeInt((Integer) value);
		} else if (value instanceof Long) {
			writeByte(LONG);
			writeLong((Long) value);
		} else if (value instanceof Short) {
			writeByte(SHORT);
			writeInt((Short) value);
		} else if (value instanceof Double) {
			writeByte(DOUBLE);
			writeLong(Double.doubleToLongBits((Double) value));
		} else if (value instanceof Float) {
			writeByte(FLOAT);
			writeInt(Float.floatToIntBits((Float) value));
		} else if (value instanceof Boolean) {
			writeByte(BOOLEAN);
			writeByte((Boolean) value ? 1 : 0);
		} else if (value instanceof BigDecimal) {
			writeByte(DECIMAL);
			writeText(value.toString());
		} else if (value instanceof byte[]) {
			writeByte(BYTES);
			writeInt(((byte[]) value).length);
			write((byte[]) value);
		} else if (value instanceof ObjectList || value instanceof ObjectHashMap) {
			Object[] inner = new Object[parents.length + 1];
			System.arraycopy(parents, 0, inner, 0, parents.length);
			inner[parents.length] = value;
			if (value instanceof ObjectList) {
				ObjectList list = (ObjectList) value;
				writeByte(LIST);
				writeInt(list.size());
				for (int i = 0; i < list.size(); i++) {
					writeObject(list.getAt(i), context, inner);
				}
			} else {
				ObjectHashMap map = (ObjectHashMap) value;
				Object[][] rows = map.toArrays();
				writeByte(MAP);
				writeByte(map.isIdentityKeys() ? 1 : 0);
				writeInt(rows[0].length);
				for (int i = 0; i < rows[0].length; i++) {
					writeObject(rows[0][i], context, inner);
					writeObject(rows[1][i], context, inner);
				}
			}
		} else {
			throw SqlExceptions.create("Can't write a value of " + value.getClass().getName(), 139264);
		}
	}

	/**
	 * A read position at the start of a buffer, for readObject and readInt.
	 */
	public static int[] newCursor() {
		return new int[] { 0 };
	}

	public static int readInt(byte[] buffer, int[] pos) {
		int p = pos[0];
		pos[0] = p + 4;
		return ((buffer[p] & 0xFF) << 24) | ((buffer[p + 1] & 0xFF) << 16) | ((buffer[p + 2] & 0xFF) << 8)
				| (buffer[p + 3] & 0xFF);
	}

	private static long readLong(byte[] buffer, int[] pos) {
		return ((long) readInt(buffer, pos) << 32) | (readInt(buffer, pos) & 0xFFFFFFFFL);
	}

	private static String readText(byte[] buffer, int[] pos) {
		int length = readInt(buffer, pos);
		String text = new String(buffer, pos[0], length, java.nio.charset.StandardCharsets.UTF_8);
		pos[0] += length;
		return text;
	}

	/**
	 * Reads a value written by writeObject from buffer at pos[0], moving pos[0] past it.
	 */
	public static Object readObject(byte[] buffer, int[] pos, Context context) throws SQLException {
		if (context != null) {
			Object value = context.read(buffer, pos);
			if (value != UNMATCHED) {
				return value;
			}
		}
		byte tag = buffer[pos[0]++];
		switch (tag) {
		case NULL:
			return null;
		case STRING:
			return readText(buffer, pos);
		case INTEGER:
			return Integer.valueOf(readInt(buffer, pos));
		case LONG:
			return Long.valueOf(readLong(buffer, pos));
		case SHORT:
			return Short.valueOf((short) readInt(buffer, pos));
		case DOUBLE:
			return Double.valueOf(Double.longBitsToDouble(readLong(buffer, pos)));
		case FLOAT:
			return Float.valueOf(Float.intBitsToFloat(readInt(buffer, pos)));
		case BOOLEAN:
			return Boolean.valueOf(buffer[pos[0]++] != 0);
		case DECIMAL:
			return new BigDecimal(readText(buffer, pos));
		case BYTES: {
			byte[] bytes = new byte[readInt(buffer, pos)];
			System.arraycopy(buffer, pos[0], bytes, 0, bytes.length);
			pos[0] += bytes.length;
			return bytes;
		}
		case LIST: {
			int n = readInt(buffer, pos);
			ObjectList list = new ObjectList(n);
			for (int i = 0; i < n; i++) {
				list.add(readObject(buffer, pos, context));
			}
			return list;
		}
		case MAP: {
			boolean identityKeys = buffer[pos[0]++] != 0;
			int n = readInt(buffer, pos);
			ObjectHashMap map = new ObjectHashMap(Math.max(n * 2, 1), identityKeys);
			for (int i = 0; i < n; i++) {
				Object key = readObject(buffer, pos, context);
				map.put(key, readObject(buffer, pos, context));
			}
			return map;
		}
		default:
			throw SqlExceptions.create("Unknown value type " + tag + " at " + (pos[0] - 1), 139264);
		}
	}
}
