package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * A growable array of bytes that records, keys and lines are built in. Positions count from 0;
 * a remove takes a start and a count.
 */
public class ByteWriter {

    private byte[] buf;
    private int count;

    public ByteWriter() {
        this(32);
    }

    public ByteWriter(int capacity) {
        buf = new byte[Math.max(capacity, 1)];
    }

    private void ensure(int n) {
        if (n > buf.length) {
            byte[] b = new byte[Math.max(n, buf.length * 2)];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
        }
    }

    public int size() {
        return count;
    }

    public int length() {
        return count;
    }

    /** Sets the count of bytes; new bytes are zero. */
    public void setSize(int n) {
        ensure(n);
        if (n > count)
            java.util.Arrays.fill(buf, count, n, (byte) 0);
        count = n;
    }

    public void setLength(int n) {
        setSize(n);
    }

    public void reset() {
        count = 0;
    }

    /** The backing array; its first length() bytes are the content. */
    public byte[] getBuffer() {
        return buf;
    }

    public byte[] array() {
        return buf;
    }

    public byte[] bytes() {
        return buf;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(buf, 0, b, 0, count);
        return b;
    }

    public byte byteAt(int i) {
        return buf[i];
    }

    public void set(int i, byte b) {
        buf[i] = b;
    }

    public void setByte(int i, byte b) {
        buf[i] = b;
    }

    public void setByteAt(int i, byte b) {
        buf[i] = b;
    }

    public void writeByte(byte b) {
        ensure(count + 1);
        buf[count++] = b;
    }

    public void append(byte b) {
        writeByte(b);
    }

    public void write(byte[] b, int off, int len) {
        ensure(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /** Appends b n times. */
    public void writeRepeated(int n, byte b) {
        ensure(count + n);
        java.util.Arrays.fill(buf, count, count + n, b);
        count += n;
    }

    public void writeFill(int n, byte b) {
        writeRepeated(n, b);
    }

    public void fill(int n, byte b) {
        writeRepeated(n, b);
    }

    /** Appends the four bytes of v, most significant first. */
    public void writeInt_unsigned(int v) {
        ensure(count + 4);
        ByteUtil.putInt(v, buf, count, 4);
        count += 4;
    }

    /** Inserts b n times at pos. */
    public void insertRepeated(int pos, int n, byte b) {
        ensure(count + n);
        System.arraycopy(buf, pos, buf, pos + n, count - pos);
        java.util.Arrays.fill(buf, pos, pos + n, b);
        count += n;
    }

    public void insert(int pos, int n, byte b) {
        insertRepeated(pos, n, b);
    }

    public void insert(int pos, byte b) {
        insertRepeated(pos, 1, b);
    }

    public void insertAt(int pos, byte b) {
        insertRepeated(pos, 1, b);
    }

    /** Removes n bytes from start. */
    public void remove(int start, int n) {
        System.arraycopy(buf, start + n, buf, start, count - start - n);
        count -= n;
    }

    public void deleteBytes(int start, int n) {
        remove(start, n);
    }

    /** The content as text in the named character set. */
    public String getString(String charset) throws SQLException {
        try {
            return charset == null ? new String(buf, 0, count) : new String(buf, 0, count, charset);
        } catch (UnsupportedEncodingException e) {
            throw ErrorFactory.create("Unsupported character set " + charset, 0x22000);
        }
    }

    public String decode(String charset) throws SQLException {
        return getString(charset);
    }

    public String readString(String charset) throws SQLException {
        return getString(charset);
    }

    // Tags of the values writeValue writes; a codec's own tags (JSON: 49 to 53) are 32 and up.
    private static final byte NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, DOUBLE = 4, TRUE = 5,
            FALSE = 6, LIST = 7, MAP = 8, FLOAT = 9, DECIMAL = 10, BYTES = 11;

    private void writeText(String s) {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeInt_unsigned(b.length);
        write(b);
    }

    /**
     * Writes value behind a tag of its kind; the members of a list or map are handed to codec, so
     * that values it knows keep its own tags.
     */
    public void writeValue(Object value, ValueCodec codec) throws SQLException {
        if (value == null) {
            writeByte(NULL);
        } else if (value instanceof String) {
            writeByte(STRING);
            writeText((String) value);
        } else if (value instanceof Integer) {
            writeByte(INTEGER);
            writeInt_unsigned((Integer) value);
        } else if (value instanceof Long) {
            writeByte(LONG);
            writeInt_unsigned((int) ((Long) value >>> 32));
            writeInt_unsigned((int) (long) (Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            writeByte(value instanceof Double ? DOUBLE : FLOAT);
            long bits = Double.doubleToLongBits(((Number) value).doubleValue());
            writeInt_unsigned((int) (bits >>> 32));
            writeInt_unsigned((int) bits);
        } else if (value instanceof java.math.BigDecimal) {
            writeByte(DECIMAL);
            writeText(value.toString());
        } else if (value instanceof Boolean) {
            writeByte(((Boolean) value).booleanValue() ? TRUE : FALSE);
        } else if (value instanceof byte[]) {
            writeByte(BYTES);
            writeInt_unsigned(((byte[]) value).length);
            write((byte[]) value);
        } else if (value instanceof ParseList) {
            ParseList list = (ParseList) value;
            writeByte(LIST);
            writeInt_unsigned(list.size());
            for (int i = 0; i < list.size(); i++)
                codec.write(this, list.get(i));
        } else if (value instanceof HashUtil) {
            HashUtil map = (HashUtil) value;
            Object[] keys = map.keys();
            Object[] values = map.values();
            writeByte(MAP);
            writeInt_unsigned(keys.length);
            for (int i = 0; i < keys.length; i++) {
                codec.write(this, keys[i]);
                codec.write(this, values[i]);
            }
        } else if (value instanceof JsonNode || value instanceof NamedValue) {
            codec.write(this, value);
        } else {
            throw ErrorFactory.create(value, "a value to write");
        }
    }

    private static String readText(byte[] data, int[] pos) {
        int n = ByteUtil.getInt(data, pos[0], 4);
        String s = new String(data, pos[0] + 4, n, java.nio.charset.StandardCharsets.UTF_8);
        pos[0] += 4 + n;
        return s;
    }

    private static long readLong8(byte[] data, int[] pos) {
        long v = ByteUtil.getLong(data, pos[0], 8);
        pos[0] += 8;
        return v;
    }

    /** Reads the value writeValue wrote at pos[0], moving pos[0] past it; members go through codec. */
    public static Object readValue(byte[] data, int[] pos, ValueCodec codec) throws SQLException {
        byte tag = data[pos[0]++];
        switch (tag) {
            case NULL:
                return null;
            case STRING:
                return readText(data, pos);
            case INTEGER: {
                int v = ByteUtil.getInt(data, pos[0], 4);
                pos[0] += 4;
                return Integer.valueOf(v);
            }
            case LONG:
                return Long.valueOf(readLong8(data, pos));
            case DOUBLE:
                return Double.valueOf(Double.longBitsToDouble(readLong8(data, pos)));
            case FLOAT:
                return Float.valueOf((float) Double.longBitsToDouble(readLong8(data, pos)));
            case DECIMAL:
                return new java.math.BigDecimal(readText(data, pos));
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case BYTES: {
                int n = ByteUtil.getInt(data, pos[0], 4);
                byte[] b = java.util.Arrays.copyOfRange(data, pos[0] + 4, pos[0] + 4 + n);
                pos[0] += 4 + n;
                return b;
            }
            case LIST: {
                int n = ByteUtil.getInt(data, pos[0], 4);
                pos[0] += 4;
                ParseList list = new ParseList(n);
                for (int i = 0; i < n; i++)
                    list.add(codec.read(data, pos));
                return list;
            }
            case MAP: {
                int n = ByteUtil.getInt(data, pos[0], 4);
                pos[0] += 4;
                HashUtil map = new HashUtil(n * 2, true);
                for (int i = 0; i < n; i++) {
                    Object key = codec.read(data, pos);
                    map.put(key, codec.read(data, pos));
                }
                return map;
            }
            default:
                if (tag < 32)
                    throw ErrorFactory.create("Unknown value tag " + tag, 0x22000);
                // from 32 up the tags are the codec's own (JSON nodes and pairs)
                pos[0]--;
                return codec.read(data, pos);
        }
    }
}
