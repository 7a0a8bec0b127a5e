package com.dorlafen.global;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Writes values as a tag byte followed by the value and reads them back: null, text, numbers,
 * booleans, bytes, dates and arrays of these are written here; the kinds with a type handler in
 * TypeRegistry (columns, table references, result sets) write themselves with their own tags.
 */
public final class ObjectCodec {
    private static final byte NULL = 0;
    private static final byte STRING = 1;
    private static final byte INT = 2;
    private static final byte LONG = 3;
    private static final byte SHORT = 4;
    private static final byte BYTE = 5;
    private static final byte BOOLEAN = 6;
    private static final byte DOUBLE = 7;
    private static final byte FLOAT = 8;
    private static final byte DECIMAL = 9;
    private static final byte BYTES = 10;
    private static final byte TIMESTAMP = 11;
    private static final byte DATE = 12;
    private static final byte TIME = 13;
    private static final byte ARRAY = 14;

    private ObjectCodec() {
    }

    public static void writeObject(BinaryWriter out, Object value) throws SQLException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof String || value instanceof char[]) {
            out.writeByte(STRING);
            writeBytes(out, ValueConverter.toStringValue(value, null).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) value);
        } else if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeLong(Double.doubleToLongBits((Double) value));
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeInt(Float.floatToIntBits((Float) value));
        } else if (value instanceof BigDecimal) {
            out.writeByte(DECIMAL);
            BigDecimal d = (BigDecimal) value;
            out.writeInt(d.scale());
            writeBytes(out, d.unscaledValue().toByteArray());
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof java.sql.Date) {
            out.writeByte(DATE);
            out.writeLong(((java.util.Date) value).getTime());
        } else if (value instanceof java.sql.Time) {
            out.writeByte(TIME);
            out.writeLong(((java.util.Date) value).getTime());
        } else if (value instanceof java.util.Date) {
            out.writeByte(TIMESTAMP);
            out.writeLong(((java.util.Date) value).getTime());
            out.writeInt(value instanceof java.sql.Timestamp ? ((java.sql.Timestamp) value).getNanos()
                    : (int) Math.floorMod(((java.util.Date) value).getTime(), 1000L) * 1000000);
        } else if (value instanceof Object[]) {
            Object[] a = (Object[]) value;
            out.writeByte(ARRAY);
            out.writeInt(a.length);
            for (Object o : a) {
                writeObject(out, o);
            }
        } else {
            for (TypeHandler h : TypeRegistry.all()) {
                if (h.write(out, null, value)) {
                    return;
                }
            }
            throw ErrorUtil.create("Can't write a " + value.getClass().getName(), 0x22000);
        }
    }

    private static void writeBytes(BinaryWriter out, byte[] b) {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(byte[] buf, ByteReader reader) throws SQLException {
        int n = BinaryWriter.readInt(buf, reader);
        int p = reader.take(n);
        byte[] b = new byte[n];
        System.arraycopy(buf, p, b, 0, n);
        return b;
    }

    public static Object readObject(byte[] buf, ByteReader reader) throws SQLException {
        int tag = buf[reader.position()];
        if (tag <= ARRAY && tag >= NULL) {
            reader.take(1);
        }
        switch (tag) {
            case NULL:
                return null;
            case STRING:
                return new String(readBytes(buf, reader), StandardCharsets.UTF_8);
            case INT:
                return BinaryWriter.readInt(buf, reader);
            case LONG:
                return NumberCodec.readLong(buf, reader.take(8), 8);
            case SHORT:
                return (short) NumberCodec.readInt(buf, reader.take(2), 2);
            case BYTE:
                return buf[reader.take(1)];
            case BOOLEAN:
                return BinaryWriter.readBoolean(buf, reader);
            case DOUBLE:
                return Double.longBitsToDouble(NumberCodec.readLong(buf, reader.take(8), 8));
            case FLOAT:
                return Float.intBitsToFloat(BinaryWriter.readInt(buf, reader));
            case DECIMAL: {
                int scale = BinaryWriter.readInt(buf, reader);
                return new BigDecimal(new BigInteger(readBytes(buf, reader)), scale);
            }
            case BYTES:
                return readBytes(buf, reader);
            case DATE:
                return new java.sql.Date(NumberCodec.readLong(buf, reader.take(8), 8));
            case TIME:
                return new java.sql.Time(NumberCodec.readLong(buf, reader.take(8), 8));
            case TIMESTAMP: {
                java.sql.Timestamp t = new java.sql.Timestamp(NumberCodec.readLong(buf, reader.take(8), 8));
                t.setNanos(BinaryWriter.readInt(buf, reader));
                return t;
            }
            case ARRAY: {
                Object[] a = new Object[BinaryWriter.readInt(buf, reader)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = readObject(buf, reader);
                }
                return a;
            }
            default:
                for (TypeHandler h : TypeRegistry.all()) {
                    int at = reader.position();
                    Object v = h.read(buf, reader);
                    if (v != BinaryWriter.NO_VALUE) {
                        return v;
                    }
                    if (reader.position() != at) {
                        break;
                    }
                }
                throw ErrorUtil.create("Unknown value tag " + tag + " at " + reader.position(), 0x22000);
        }
    }
}
