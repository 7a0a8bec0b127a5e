package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The common binary format of values: a type byte, then the value. 0 null, 1 int, 2 long,
 * 3 double, 4 string (UTF-8, int length), 5 bytes (int length), 6 boolean, 7 long[] (int count),
 * 8 decimal (as text), 9 date, 10 time, 11 timestamp (millis, then nanos), 100 a value the
 * fallback codec wrote.
 */
public final class ValueIO {
    private ValueIO() {
    }

    private static void putInt(ByteBuilder out, int v) {
        byte[] b = new byte[4];
        ByteCodec.write(v, b, 0, 4);
        out.write(b);
    }

    private static void putLong(ByteBuilder out, long v) {
        byte[] b = new byte[8];
        ByteCodec.write(v, b, 0, 8);
        out.write(b);
    }

    public static void write(ByteBuilder out, Object value, ValueCodec fallback) throws SQLException {
        if (value == null) {
            out.append((byte) 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.append((byte) 1);
            putInt(out, ((Number) value).intValue());
        } else if (value instanceof Long) {
            out.append((byte) 2);
            putLong(out, ((Long) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            out.append((byte) 3);
            putLong(out, Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof String) {
            byte[] b = StringUtil.getBytes((String) value, "UTF-8");
            out.append((byte) 4);
            putInt(out, b.length);
            out.write(b);
        } else if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            out.append((byte) 5);
            putInt(out, b.length);
            out.write(b);
        } else if (value instanceof Boolean) {
            out.append((byte) 6);
            out.append((byte) (((Boolean) value).booleanValue() ? 1 : 0));
        } else if (value instanceof long[]) {
            long[] a = (long[]) value;
            out.append((byte) 7);
            putInt(out, a.length);
            for (int i = 0; i < a.length; i++) {
                putLong(out, a[i]);
            }
        } else if (value instanceof BigDecimal) {
            byte[] b = StringUtil.getBytes(value.toString(), "UTF-8");
            out.append((byte) 8);
            putInt(out, b.length);
            out.write(b);
        } else if (value instanceof java.sql.Timestamp) {
            out.append((byte) 11);
            putLong(out, ((java.sql.Timestamp) value).getTime());
            putInt(out, ((java.sql.Timestamp) value).getNanos());
        } else if (value instanceof java.sql.Time) {
            out.append((byte) 10);
            putLong(out, ((java.util.Date) value).getTime());
        } else if (value instanceof java.util.Date) {
            out.append((byte) 9);
            putLong(out, ((java.util.Date) value).getTime());
        } else if (fallback == null && value instanceof java.io.Serializable) {
            out.append((byte) 101);
            ByteBuilder object = new ByteBuilder();
            Serializer.write(object, value);
            putInt(out, object.length());
            out.write(object.getBuffer(), 0, object.length());
        } else if (fallback != null) {
            out.append((byte) 100);
            if (!fallback.writeValue(out, new Object[1], value)) {
                throw ExceptionFactory.create("Can't store a value of " + value.getClass().getName(), 139264);
            }
        } else {
            throw ExceptionFactory.create("Can't store a value of " + value.getClass().getName(), 139264);
        }
    }

    public static Object read(byte[] data, ReadPosition pos) throws SQLException {
        return read(data, pos, null);
    }

    public static Object read(byte[] data, ReadPosition pos, ValueCodec fallback) throws SQLException {
        int p = pos.get();
        byte type = data[p++];
        Object v;
        switch (type) {
            case 0:
                v = null;
                break;
            case 1:
                v = Integer.valueOf(ByteCodec.readInt(data, p, 4));
                p += 4;
                break;
            case 2:
                v = Long.valueOf(ByteCodec.readLong(data, p, 8));
                p += 8;
                break;
            case 3:
                v = Double.valueOf(Double.longBitsToDouble(ByteCodec.readLong(data, p, 8)));
                p += 8;
                break;
            case 4:
            case 8: {
                int n = ByteCodec.readInt(data, p, 4);
                p += 4;
                String s = StringUtil.decode(data, p, n, "UTF-8");
                p += n;
                v = type == 4 ? (Object) s : new BigDecimal(s);
                break;
            }
            case 5: {
                int n = ByteCodec.readInt(data, p, 4);
                p += 4;
                byte[] b = new byte[n];
                System.arraycopy(data, p, b, 0, n);
                p += n;
                v = b;
                break;
            }
            case 6:
                v = Boolean.valueOf(data[p++] != 0);
                break;
            case 7: {
                int n = ByteCodec.readInt(data, p, 4);
                p += 4;
                long[] a = new long[n];
                for (int i = 0; i < n; i++) {
                    a[i] = ByteCodec.readLong(data, p, 8);
                    p += 8;
                }
                v = a;
                break;
            }
            case 9:
                v = new java.sql.Date(ByteCodec.readLong(data, p, 8));
                p += 8;
                break;
            case 10:
                v = new java.sql.Time(ByteCodec.readLong(data, p, 8));
                p += 8;
                break;
            case 11: {
                java.sql.Timestamp t = new java.sql.Timestamp(ByteCodec.readLong(data, p, 8));
                p += 8;
                t.setNanos(ByteCodec.readInt(data, p, 4));
                p += 4;
                v = t;
                break;
            }
            case 101: {
                int n = ByteCodec.readInt(data, p, 4);
                p += 4;
                ByteBuilder object = new ByteBuilder(n);
                object.write(data, p, n);
                p += n;
                v = Serializer.read(object);
                break;
            }
            case 100:
                if (fallback == null) {
                    throw ExceptionFactory.create("Inner Error: a value needs a codec that is missing.", 393216);
                }
                pos.set(p);
                return fallback.readValue(data, pos);
            default:
                throw ExceptionFactory.create("Inner Error: unknown value type " + type, 393216);
        }
        pos.set(p);
        return v;
    }
}
