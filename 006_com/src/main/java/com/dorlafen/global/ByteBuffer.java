package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A growable byte array written little-endian, and the codec of typed values the driver stores
 * and sends: each value is a type byte and its body. A codec given to writeObject and readObject
 * is asked first and may take a value over.
 */
public class ByteBuffer {
	/**
	 * What an ObjectCodec's readValue gives back for a type it does not read.
	 */
	public static final Object UNHANDLED = new Object();

	private static final byte T_NULL = 0, T_STRING = 1, T_INT = 2, T_LONG = 3, T_BOOLEAN = 4,
			T_DOUBLE = 5, T_BYTES = 6, T_INTS = 7, T_OBJECTS = 8, T_LIST = 9, T_MAP = 10,
			T_SQLEXCEPTION = 11, T_SHORT = 12, T_BYTE = 13, T_FLOAT = 14, T_DECIMAL = 15,
			T_DATE = 16, T_TIME = 17, T_TIMESTAMP = 18, T_LONGS = 19, T_BOOLEANS = 20,
			T_STRINGS = 21, T_PROPERTIES = 22, T_BIGINTEGER = 23, T_SHORTS = 24, T_CHAR = 25,
			T_SERIALIZED = 26;

	private byte[] data;
	private int size;
	private Object payload;

	public ByteBuffer() {
		this(64);
	}

	public ByteBuffer(int capacity) {
		data = new byte[capacity < 1 ? 1 : capacity];
	}

	/**
	 * A buffer over bytes already read, for example a received message.
	 */
	public ByteBuffer(byte[] bytes, int length) {
		data = bytes;
		size = length;
	}

	/**
	 * The value a request carries, decoded when the request was read.
	 */
	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * Makes room for at least capacity bytes and returns the backing array.
	 */
	public byte[] ensureBuffer(int capacity) {
		if (capacity > data.length) {
			byte[] grown = new byte[Math.max(capacity, data.length * 2)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		return data;
	}

	/**
	 * The backing array; only its first size() bytes are written.
	 */
	public byte[] getBuffer() {
		return data;
	}

	public byte[] toByteArray() {
		byte[] result = new byte[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	public int size() {
		return size;
	}

	/** The written bytes as text in the charset. */
	public String toString(String charset) {
		return TextCodec.decodeRange(data, 0, size, charset);
	}

	/**
	 * Cuts or extends the written length; extending keeps whatever the backing array holds.
	 */
	public void setSize(int newSize) {
		ensureBuffer(newSize);
		size = newSize;
	}

	public void clear() {
		size = 0;
		payload = null;
	}

	/**
	 * Skips count bytes, to be filled later with putInt or setByteAt.
	 */
	public void reserve(int count) {
		setSize(size + count);
	}

	public void setByteAt(int position, byte value) {
		data[position] = value;
	}

	public void writeByte(int value) {
		ensureBuffer(size + 1);
		data[size++] = (byte) value;
	}

	public void writeShort(int value) {
		ensureBuffer(size + 2);
		data[size++] = (byte) value;
		data[size++] = (byte) (value >> 8);
	}

	public void writeInt(int value) {
		ensureBuffer(size + 4);
		putInt(size, value);
		size += 4;
	}

	public void writeLong(long value) {
		writeInt((int) value);
		writeInt((int) (value >>> 32));
	}

	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length) {
		ensureBuffer(size + length);
		System.arraycopy(bytes, offset, data, size, length);
		size += length;
	}

	public void write(ByteBuffer other) {
		write(other.data, 0, other.size);
	}

	public void putInt(int position, int value) {
		data[position] = (byte) value;
		data[position + 1] = (byte) (value >> 8);
		data[position + 2] = (byte) (value >> 16);
		data[position + 3] = (byte) (value >> 24);
	}

	public int getInt(int position) {
		return readInt(data, position);
	}

	private static int readInt(byte[] b, int position) {
		return (b[position] & 0xff) | ((b[position + 1] & 0xff) << 8) | ((b[position + 2] & 0xff) << 16)
				| ((b[position + 3] & 0xff) << 24);
	}

	/**
	 * A read position for the static readers: one int, starting at 0.
	 */
	public static int[] newPosition() {
		return new int[1];
	}

	public static int readInt(byte[] b, int[] position) {
		int value = readInt(b, position[0]);
		position[0] += 4;
		return value;
	}

	public static long readLong(byte[] b, int[] position) {
		long low = readInt(b, position) & 0xffffffffL;
		long high = readInt(b, position);
		return (high << 32) | low;
	}

	private static short readShort(byte[] b, int[] position) {
		short value = (short) ((b[position[0]] & 0xff) | ((b[position[0] + 1] & 0xff) << 8));
		position[0] += 2;
		return value;
	}

	private void writeString(String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		writeInt(bytes.length);
		write(bytes);
	}

	private static String readString(byte[] b, int[] position) {
		int length = readInt(b, position);
		String s = new String(b, position[0], length, StandardCharsets.UTF_8);
		position[0] += length;
		return s;
	}

	public void writeObject(Object value) throws SQLException {
		writeObject(value, null);
	}

	/**
	 * Writes a type byte and the value. A codec that takes the value writes it itself.
	 */
	public void writeObject(Object value, ObjectCodec codec) throws SQLException {
		if (codec != null && value != null && codec.writeValue(this, new Object[1], value)) {
			return;
		}
		if (value == null) {
			writeByte(T_NULL);
		} else if (value instanceof String) {
			writeByte(T_STRING);
			writeString((String) value);
		} else if (value instanceof Integer) {
			writeByte(T_INT);
			writeInt(((Integer) value).intValue());
		} else if (value instanceof Long) {
			writeByte(T_LONG);
			writeLong(((Long) value).longValue());
		} else if (value instanceof Boolean) {
			writeByte(T_BOOLEAN);
			writeByte(((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof Double) {
			writeByte(T_DOUBLE);
			writeLong(Double.doubleToLongBits(((Double) value).doubleValue()));
		} else if (value instanceof Float) {
			writeByte(T_FLOAT);
			writeInt(Float.floatToIntBits(((Float) value).floatValue()));
		} else if (value instanceof Short) {
			writeByte(T_SHORT);
			writeShort(((Short) value).shortValue());
		} else if (value instanceof Byte) {
			writeByte(T_BYTE);
			writeByte(((Byte) value).byteValue());
		} else if (value instanceof Character) {
			writeByte(T_CHAR);
			writeShort(((Character) value).charValue());
		} else if (value instanceof BigDecimal) {
			writeByte(T_DECIMAL);
			writeString(value.toString());
		} else if (value instanceof BigInteger) {
			writeByte(T_BIGINTEGER);
			writeString(value.toString());
		} else if (value instanceof java.sql.Timestamp) {
			writeByte(T_TIMESTAMP);
			writeLong(((java.sql.Timestamp) value).getTime());
			writeInt(((java.sql.Timestamp) value).getNanos());
		} else if (value instanceof java.sql.Time) {
			writeByte(T_TIME);
			writeLong(((java.util.Date) value).getTime());
		} else if (value instanceof java.util.Date) {
			writeByte(T_DATE);
			writeLong(((java.util.Date) value).getTime());
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			writeByte(T_BYTES);
			writeInt(bytes.length);
			write(bytes);
		} else if (value instanceof int[]) {
			int[] ints = (int[]) value;
			writeByte(T_INTS);
			writeInt(ints.length);
			for (int i = 0; i < ints.length; i++) {
				writeInt(ints[i]);
			}
		} else if (value instanceof long[]) {
			long[] longs = (long[]) value;
			writeByte(T_LONGS);
			writeInt(longs.length);
			for (int i = 0; i < longs.length; i++) {
				writeLong(longs[i]);
			}
		} else if (value instanceof short[]) {
			short[] shorts = (short[]) value;
			writeByte(T_SHORTS);
			writeInt(shorts.length);
			for (int i = 0; i < shorts.length; i++) {
				writeShort(shorts[i]);
			}
		} else if (value instanceof boolean[]) {
			boolean[] flags = (boolean[]) value;
			writeByte(T_BOOLEANS);
			writeInt(flags.length);
			for (int i = 0; i < flags.length; i++) {
				writeByte(flags[i] ? 1 : 0);
			}
		} else if (value instanceof String[]) {
			String[] strings = (String[]) value;
			writeByte(T_STRINGS);
			writeInt(strings.length);
			for (int i = 0; i < strings.length; i++) {
				writeObject(strings[i], codec);
			}
		} else if (value instanceof Object[]) {
			Object[] objects = (Object[]) value;
			writeByte(T_OBJECTS);
			writeInt(objects.length);
			for (int i = 0; i < objects.length; i++) {
				writeObject(objects[i], codec);
			}
		} else if (value instanceof ObjectArrayList) {
			ObjectArrayList list = (ObjectArrayList) value;
			writeByte(T_LIST);
			writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				writeObject(list.get(i), codec);
			}
		} else if (value instanceof ObjectHashtable) {
			ObjectHashtable map = (ObjectHashtable) value;
			Object[][] kv = map.keysAndValues();
			writeByte(T_MAP);
			writeByte(map.isIdentityKeys() ? 1 : 0);
			writeInt(kv[0].length);
			for (int i = 0; i < kv[0].length; i++) {
				writeObject(kv[0][i], codec);
				writeObject(kv[1][i], codec);
			}
		} else if (value instanceof Properties) {
			Properties properties = (Properties) value;
			writeByte(T_PROPERTIES);
			writeInt(java.util.Collections.list(properties.propertyNames()).size());
			for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				writeString(name);
				writeString(properties.getProperty(name));
			}
		} else if (value instanceof SQLException) {
			SQLException e = (SQLException) value;
			writeByte(T_SQLEXCEPTION);
			writeObject(e.getMessage(), null);
			writeObject(e.getSQLState(), null);
			writeInt(e.getErrorCode());
		} else if (value instanceof Serializable) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(value);
				out.close();
				writeByte(T_SERIALIZED);
				writeInt(bytes.size());
				write(bytes.toByteArray());
			} catch (IOException e) {
				throw ErrorFactory.create("Failed to write " + value.getClass().getName(), e, 139264);
			}
		} else {
			throw ErrorFactory.create("Can't write a value of " + value.getClass().getName(), 139264);
		}
	}

	public static Object readObject(byte[] b, int[] position) throws SQLException {
		return readObject(b, position, null);
	}

	/**
	 * Reads a value that writeObject wrote at the position, and moves the position past it.
	 */
	public static Object readObject(byte[] b, int[] position, ObjectCodec codec) throws SQLException {
		if (codec != null) {
			Object value = codec.readValue(b, position);
			if (value != UNHANDLED) {
				return value;
			}
		}
		int type = b[position[0]++];
		int count;
		switch (type) {
		case T_NULL:
			return null;
		case T_STRING:
			return readString(b, position);
		case T_INT:
			return Integer.valueOf(readInt(b, position));
		case T_LONG:
			return Long.valueOf(readLong(b, position));
		case T_BOOLEAN:
			return b[position[0]++] != 0 ? Boolean.TRUE : Boolean.FALSE;
		case T_DOUBLE:
			return Double.valueOf(Double.longBitsToDouble(readLong(b, position)));
		case T_FLOAT:
			return Float.valueOf(Float.intBitsToFloat(readInt(b, position)));
		case T_SHORT:
			return Short.valueOf(readShort(b, position));
		case T_BYTE:
			return Byte.valueOf(b[position[0]++]);
		case T_CHAR:
			return Character.valueOf((char) readShort(b, position));
		case T_DECIMAL:
			return new BigDecimal(readString(b, position));
		case T_BIGINTEGER:
			return new BigInteger(readString(b, position));
		case T_TIMESTAMP: {
			java.sql.Timestamp t = new java.sql.Timestamp(readLong(b, position));
			t.setNanos(readInt(b, position));
			return t;
		}
		case T_TIME:
			return new java.sql.Time(readLong(b, position));
		case T_DATE:
			return new java.sql.Date(readLong(b, position));
		case T_BYTES: {
			count = readInt(b, position);
			byte[] bytes = new byte[count];
			System.arraycopy(b, position[0], bytes, 0, count);
			position[0] += count;
			return bytes;
		}
		case T_INTS: {
			int[] ints = new int[readInt(b, position)];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = readInt(b, position);
			}
			return ints;
		}
		case T_LONGS: {
			long[] longs = new long[readInt(b, position)];
			for (int i = 0; i < longs.length; i++) {
				longs[i] = readLong(b, position);
			}
			return longs;
		}
		case T_SHORTS: {
			short[] shorts = new short[readInt(b, position)];
			for (int i = 0; i < shorts.length; i++) {
				shorts[i] = readShort(b, position);
			}
			return shorts;
		}
		case T_BOOLEANS: {
			boolean[] flags = new boolean[readInt(b, position)];
			for (int i = 0; i < flags.length; i++) {
				flags[i] = b[position[0]++] != 0;
			}
			return flags;
		}
		case T_STRINGS: {
			String[] strings = new String[readInt(b, position)];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = (String) readObject(b, position, codec);
			}
			return strings;
		}
		case T_OBJECTS: {
			Object[] objects = new Object[readInt(b, position)];
			for (int i = 0; i < objects.length; i++) {
				objects[i] = readObject(b, position, codec);
			}
			return objects;
		}
		case T_LIST: {
			count = readInt(b, position);
			ObjectArrayList list = new ObjectArrayList(count);
			for (int i = 0; i < count; i++) {
				list.add(readObject(b, position, codec));
			}
			return list;
		}
		case T_MAP: {
			boolean identity = b[position[0]++] != 0;
			count = readInt(b, position);
			ObjectHashtable map = new ObjectHashtable(count * 2 + 1, identity);
			for (int i = 0; i < count; i++) {
				Object key = readObject(b, position, codec);
				map.put(key, readObject(b, position, codec));
			}
			return map;
		}
		case T_PROPERTIES: {
			count = readInt(b, position);
			Properties properties = new Properties();
			for (int i = 0; i < count; i++) {
				String name = readString(b, position);
				properties.setProperty(name, readString(b, position));
			}
			return properties;
		}
		case T_SQLEXCEPTION: {
			String message = (String) readObject(b, position, null);
			String state = (String) readObject(b, position, null);
			return new SQLException(message, state, readInt(b, position));
		}
		case T_SERIALIZED: {
			count = readInt(b, position);
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b, position[0], count));
				position[0] += count;
				return in.readObject();
			} catch (IOException e) {
				throw ErrorFactory.create("Failed to read a serialized value", e, 139264);
			} catch (ClassNotFoundException e) {
				throw ErrorFactory.create("Failed to read a serialized value", e, 139264);
			}
		}
		default:
			throw ErrorFactory.create("Unknown value type " + type + " at " + (position[0] - 1), 139264);
		}
	}
}
