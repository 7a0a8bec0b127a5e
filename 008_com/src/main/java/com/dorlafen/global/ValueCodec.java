package com.dorlafen.global;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Writes a value as a type byte and its payload, and reads it back. Ints use BinaryBuffer's
 * compact form; the other JDBC value types, arrays of them, and Java-serializable objects have
 * tags of their own, and so do the hash maps that JSON objects keep their members in. A value of no such type goes to the given codec, then to the codecs that
 * SerializerRegistry holds for its type byte (NextByteSource values); reading a type byte that
 * none knows fails.
 */
public final class ValueCodec {
    private static final byte NULL = BinaryBuffer.TAG_0;
    private static final byte BYTE = BinaryBuffer.TAG_2;
    private static final byte SHORT = BinaryBuffer.TAG_3;
    private static final byte LONG = BinaryBuffer.TAG_5;
    private static final byte FLOAT = BinaryBuffer.TAG_7;
    private static final byte DOUBLE = BinaryBuffer.TAG_8;
    private static final byte STRING = BinaryBuffer.TAG_9;
    private static final byte BYTES = BinaryBuffer.TAG_10;
    private static final byte DECIMAL = BinaryBuffer.TAG_11;
    private static final byte DATE = BinaryBuffer.TAG_12;
    private static final byte TIME = BinaryBuffer.TAG_13;
    private static final byte TIMESTAMP = BinaryBuffer.TAG_14;
    private static final byte INTS = BinaryBuffer.TAG_15;
    private static final byte OBJECTS = BinaryBuffer.TAG_16;
    private static final byte STRINGS = BinaryBuffer.TAG_17;
    private static final byte LONGS = BinaryBuffer.TAG_18;
    private static final byte CHAR = BinaryBuffer.TAG_21;
    private static final byte BIG_INTEGER = BinaryBuffer.TAG_22;
    private static final byte SERIALIZED = BinaryBuffer.TAG_23;
    private static final byte CHARS = BinaryBuffer.TAG_24;
    private static final byte MAP = BinaryBuffer.TAG_25;

    private ValueCodec() {
    }

    public static void writeValue(BinaryBuffer out, Object value) throws SQLException {
        writeValue(out, value, null);
    }

    public static void writeValue(BinaryBuffer out, Object value, CustomCodec codec) throws SQLException {
        if (value == null) {
            out.putByte(NULL);
        } else if (value instanceof Boolean) {
            out.writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            out.writeCompactInt(((Integer) value).intValue());
        } else if (value instanceof Long) {
            out.putByte(LONG);
            out.writeLong(((Long) value).longValue());
        } else if (value instanceof Short) {
            out.putByte(SHORT);
            out.putShort(((Short) value).shortValue());
        } else if (value instanceof Byte) {
            out.putByte(BYTE);
            out.putByte(((Byte) value).byteValue());
        } else if (value instanceof Float) {
            out.putByte(FLOAT);
            out.writeFloat(((Float) value).floatValue());
        } else if (value instanceof Double) {
            out.putByte(DOUBLE);
            out.writeDouble(((Double) value).doubleValue());
        } else if (value instanceof String) {
            out.putByte(STRING);
            BinaryBuffer.writeString(out, (String) value);
        } else if (value instanceof Character) {
            out.putByte(CHAR);
            out.putChar(((Character) value).charValue());
        } else if (value instanceof byte[]) {
            out.putByte(BYTES);
            BinaryBuffer.writeByteArray(out, (byte[]) value);
        } else if (value instanceof char[]) {
            out.putByte(CHARS);
            BinaryBuffer.writeString(out, new String((char[]) value));
        } else if (value instanceof BigDecimal) {
            out.putByte(DECIMAL);
            BinaryBuffer.writeString(out, ((BigDecimal) value).toString());
        } else if (value instanceof BigInteger) {
            out.putByte(BIG_INTEGER);
            BinaryBuffer.writeString(out, value.toString());
        } else if (value instanceof Date) {
            out.putByte(DATE);
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof Time) {
            out.putByte(TIME);
            out.writeLong(((Time) value).getTime());
        } else if (value instanceof Timestamp) {
            out.putByte(TIMESTAMP);
            out.writeLong(((Timestamp) value).getTime());
            out.putInt(((Timestamp) value).getNanos());
        } else if (value instanceof int[]) {
            int[] ints = (int[]) value;
            out.putByte(INTS);
            out.writeCompactInt(ints.length);
            for (int i : ints) {
                out.writeCompactInt(i);
            }
        } else if (value instanceof long[]) {
            long[] longs = (long[]) value;
            out.putByte(LONGS);
            out.writeCompactInt(longs.length);
            for (long l : longs) {
                out.writeCompactLong(l);
            }
        } else if (value instanceof String[]) {
            String[] strings = (String[]) value;
            out.putByte(STRINGS);
            out.writeCompactInt(strings.length);
            for (String s : strings) {
                BinaryBuffer.writeString(out, s);
            }
        } else if (value.getClass() == Object[].class) {
            Object[] values = (Object[]) value;
            out.putByte(OBJECTS);
            out.writeCompactInt(values.length);
            for (Object v : values) {
                writeValue(out, v, codec);
            }
        } else if (value instanceof ObjectHashMap) {
            ObjectHashMap map = (ObjectHashMap) value;
            Object[][] entries = map.toArrays();
            out.putByte(MAP);
            out.writeBoolean(map.isIgnoreCase());
            out.writeCompactInt(entries[0].length);
            for (int i = 0; i < entries[0].length; i++) {
                writeValue(out, entries[0][i], codec);
                writeValue(out, entries[1][i], codec);
            }
        } else if (codec != null && codec.tryWrite(out, null, value)) {
            return;
        } else if (value instanceof NextByteSource && SerializerRegistry.write(out, (NextByteSource) value)) {
            return;
        } else if (value instanceof Serializable) {
            out.putByte(SERIALIZED);
            BinaryBuffer.writeByteArray(out, ValueConverter.serialize((Serializable) value, 256));
        } else {
            throw SqlErrors.create("Can't write a value of " + value.getClass().getName(), 139264);
        }
    }

    public static Object readValue(byte[] data) throws SQLException {
        return readValue(data, new MutableInt(), null);
    }

    public static Object readValue(byte[] data, MutableInt pos) throws SQLException {
        return readValue(data, pos, null);
    }

    /**
     * Reads the first value of the buffer and removes its bytes, so the next call reads the value
     * after it.
     */
    public static Object readValue(BinaryBuffer in, CustomCodec codec) throws SQLException {
        MutableInt pos = new MutableInt();
        Object value = readValue(in.getBuffer(), pos, codec);
        in.removeRange(0, pos.get());
        return value;
    }

    public static Object readValue(byte[] data, MutableInt pos, CustomCodec codec) throws SQLException {
        byte tag = data[pos.get()];
        switch (tag) {
        case NULL:
            pos.increment();
            return null;
        case BinaryBuffer.BOOL_TRUE:
        case BinaryBuffer.BOOL_FALSE:
            return Boolean.valueOf(BinaryBuffer.readBoolean(data, pos));
        case BinaryBuffer.TAG_4:
        case BinaryBuffer.UINT8:
        case BinaryBuffer.UINT16:
        case BinaryBuffer.UINT24:
        case BinaryBuffer.INT8:
        case BinaryBuffer.INT16:
        case BinaryBuffer.INT24:
            return Integer.valueOf(BinaryBuffer.decodeInt(data, pos));
        }
        pos.increment();
        switch (tag) {
        case LONG:
            return Long.valueOf(BinaryBuffer.readFixedLong(data, pos));
        case SHORT:
            return Short.valueOf((short) BinaryBuffer.readBytesAsInt(data, pos, 2));
        case BYTE:
            return Byte.valueOf(data[pos.getAndIncrement()]);
        case FLOAT:
            return Float.valueOf(BinaryBuffer.readFloat(data, pos));
        case DOUBLE:
            return Double.valueOf(BinaryBuffer.readDouble(data, pos));
        case STRING:
            return BinaryBuffer.readString(data, pos);
        case CHAR:
            return Character.valueOf((char) BinaryBuffer.readBytesAsInt(data, pos, 2));
        case BYTES:
            return BinaryBuffer.readByteArray(data, pos);
        case CHARS:
            return BinaryBuffer.readString(data, pos).toCharArray();
        case DECIMAL:
            return new BigDecimal(BinaryBuffer.readString(data, pos));
        case BIG_INTEGER:
            return new BigInteger(BinaryBuffer.readString(data, pos));
        case DATE:
            return new Date(BinaryBuffer.readFixedLong(data, pos));
        case TIME:
            return new Time(BinaryBuffer.readFixedLong(data, pos));
        case TIMESTAMP: {
            Timestamp t = new Timestamp(BinaryBuffer.readFixedLong(data, pos));
            t.setNanos(BinaryBuffer.readFixedInt(data, pos));
            return t;
        }
        case INTS: {
            int[] ints = new int[BinaryBuffer.decodeInt(data, pos)];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = BinaryBuffer.decodeInt(data, pos);
            }
            return ints;
        }
        case LONGS: {
            long[] longs = new long[BinaryBuffer.decodeInt(data, pos)];
            for (int i = 0; i < longs.length; i++) {
                longs[i] = BinaryBuffer.decodeLong(data, pos);
            }
            return longs;
        }
        case STRINGS: {
            String[] strings = new String[BinaryBuffer.decodeInt(data, pos)];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = BinaryBuffer.readString(data, pos);
            }
            return strings;
        }
        case OBJECTS: {
            Object[] values = new Object[BinaryBuffer.decodeInt(data, pos)];
            for (int i = 0; i < values.length; i++) {
                values[i] = readValue(data, pos, codec);
            }
            return values;
        }
        case MAP: {
            boolean ignoreCase = BinaryBuffer.readBoolean(data, pos);
            int count = BinaryBuffer.decodeInt(data, pos);
            ObjectHashMap map = new ObjectHashMap(Math.max(count * 2, 11), ignoreCase);
            for (int i = 0; i < count; i++) {
                Object key = readValue(data, pos, codec);
                map.put(key, readValue(data, pos, codec));
            }
            return map;
        }
        case SERIALIZED:
            return ValueConverter.deserialize(BinaryBuffer.readByteArray(data, pos));
        }
        pos.decrement();
        Object value = BinaryBuffer.lock;
        if (codec != null) {
            value = codec.tryRead(data, pos);
        }
        if (value == BinaryBuffer.lock) {
            value = SerializerRegistry.read(data, pos);
        }
        if (value == BinaryBuffer.lock) {
            throw SqlErrors.create("Unknown value type " + tag + " at " + pos.get(), 139264);
        }
        return value;
    }
}
