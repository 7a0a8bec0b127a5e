/*
 * Encodes values into a ByteBuilder as a type code byte followed by a payload, and decodes them
 * from a byte array through an int[] cursor whose element 0 is the read position. writeValueWith
 * tests the object against a fixed chain of known types and recurses for the elements of arrays,
 * lists and maps. Objects that match none of these go to the CustomTypeHandler, then to
 * SerializerRegistry for ByteSupplier values, and last to Java serialization. readBytesWith
 * switches on the type byte and recurses in the same way for containers. Unknown codes go to the
 * handler and then to SerializerRegistry. Two static fields cache array classes, which are looked
 * up on first use.
 */
package com.dorlafen.global;

import com.dorlafen.global.SqlRecordSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Encodes values into a tagged binary form and decodes them back.
 *
 * <p>Each value starts with a type code byte followed by its payload.
 */
public class ValueCodec {

    // Type codes written ahead of each value
    static final byte TT_OBJECT_SERIALIZED  = 1;
    /**
     * readBytesWith's switch matches these codes by number, so changing any value makes data
     * written earlier decode as a different type.
     */
    static final byte TT_NULL               = 2;
    static final byte TT_BOOL               = 3;
    static final byte TT_INT_32             = 4;
    static final byte TT_DOUBLE             = 5;
    static final byte TT_LONG               = 6;
    static final byte TT_DATE_SQL_DATE      = 7;
    static final byte TT_DATE_TIMESTAMP     = 8;
    static final byte TT_INT_16             = 9;
    static final byte TT_INT_8              = 10;
    static final byte TT_CHAR               = 11;
    static final byte TT_FLOAT              = 12;
    static final byte TT_DATE_SQL_TIME      = 13;
    static final byte TT_STRING             = 14;
    static final byte TT_BYTE_ARRAY         = 15;
    static final byte TT_CHAR_ARRAY         = 16;
    static final byte TT_INT_29_ARRAY       = 17;
    static final byte TT_OBJECT_ARRAY       = 18;
    static final byte TT_BOOL_TRUE          = 19;
    static final byte TT_BOOL_FALSE         = 20;
    static final byte TT_LIST               = 21;
    static final byte TT_MAP                = 22;
    static final byte TT_TREE_MAP           = 23;
    static final byte TT_INT_MAP            = 24;
    static final byte TT_COLUMN_MAP         = 25;
    static final byte TT_INT_MAP_PACKED_LONGS = 26;
    static final byte TT_BIG_DECIMAL        = 27;
    /**
     * The array codes sit apart from the rest, and codes 44 to 49 have no constant because
     * readBytesWith treats them as the first byte of a compact number.
     */
    static final byte TT_STRING_ARRAY       = 41;
    static final byte TT_FLOAT_ARRAY        = 43;
    static final byte TT_DOUBLE_ARRAY       = 42;
    static final byte TT_LONG_ARRAY         = 40;
    static final byte TT_INT_32_ARRAY       = 50;
    static final byte TT_STRING_COMPACT     = 51;
    static final byte TT_FIXED_DECIMAL      = 52;
    static final byte TT_PLAIN_DECIMAL      = 53;
    static final byte TT_LONG_VALUE         = 54;

    // Writes a value without a custom type handler
    public static final void writeValue(ByteBuilder out, Object object) throws SQLException {
        // With a null handler, types not known here go straight to SerializerRegistry or to Java
        // serialization.
        writeValueWith(out, object, null);
    }

    /**
     * Writes a value, letting a custom type handler encode types not known here.
     *
     * @param out           The target byte builder.
     * @param object        The object to write.
     * @param customHandler Handler for custom types (may be null).
     */
    public static final void writeValueWith(ByteBuilder out, Object object,
            CustomTypeHandler customHandler) throws SQLException {
        // pos is where this value starts. The inline branches grow the builder with setSize and
        // write into rawBuffer from here, so they need the bytes before pos to stay in place. They
        // fetch rawBuffer only after setSize, so the array they get has the grown size.
        int pos = out.size();

        // byte[] and ByteBuilder are checked before the null test. A byte[] is written as
        // TT_BYTE_ARRAY plus length-prefixed data and is read back by ByteBuilder.readBytes.
        if (object instanceof byte[]) {
            // Length-prefixed raw bytes
            final byte[] data = (byte[]) object;
            out.writeRawByte(TT_BYTE_ARRAY);
            ByteBuilder.writeLengthPrefixed(out, data);
            return;
        } else if (object instanceof ByteBuilder) {
            final ByteBuilder bb = (ByteBuilder) object;
            // An empty ByteBuilder is written as TT_NULL, so it reads back as null rather than as
            // an empty array.
            if (bb.size() == 0) {
                out.writeRawByte(TT_NULL);
            } else {
                out.writeRawByte(TT_BYTE_ARRAY);
                // Only the first size() bytes of the raw buffer are copied, not any spare capacity
                // after them.
                ByteBuilder.writeLengthPrefixedRange(out, bb.rawBuffer(), 0, bb.size());
            }
            return;
        }

        if (object == null) {
            out.writeRawByte(TT_NULL);
            return;
        }

        if (object instanceof String) {
            final String str = (String) object;
            // Strings are always written in the compact form. TT_STRING, with its 4-byte length
            // and UTF-8 bytes, is only decoded.
            out.writeRawByte(TT_STRING_COMPACT);
            ByteBuilder.writeString(out, str);
            return;

        } else if (object instanceof Number) {

            if (object instanceof Integer) {
                // No type code byte is written here. The encoding is whatever writeCompactInt
                // produces.
                out.writeCompactInt((Integer) object);
                return;

            } else if (object instanceof Double) {
                // This writes 9 bytes in total: the code at pos, then the 64 bits from
                // ValueConverter.doubleToLongBits in big-endian order. The TT_DOUBLE case reads
                // them back through ByteBuilder.readDouble.
                long s = ValueConverter.doubleToLongBits((Double) object);
                out.setSize(pos + 9);
                byte[] buf = out.rawBuffer();
                buf[pos++] = TT_DOUBLE;
                ByteCodec.writeLongBE(s, buf, pos, 8);
                return;

            } else if (object instanceof Long) {
                // As with Integer, the compact form is written with no separate type code byte.
                out.writeCompactLong((Long) object);
                return;

            } else if (object instanceof Short) {
                // Write inline
                final short s = (Short) object;
                // This writes 3 bytes: the code, the high byte and the low byte. For example, 300
                // (0x012C) becomes TT_INT_16, 0x01, 0x2C.
                out.setSize(pos + 3);
                byte[] buf = out.rawBuffer();
                buf[pos++] = TT_INT_16;
                buf[pos++] = (byte) (s >>> 8);
                buf[pos++] = (byte) s;
                return;

            } else if (object instanceof Byte) {
                // Write inline
                final byte s = (Byte) object;
                // This writes 2 bytes: the code and the value byte itself.
                out.setSize(pos + 2);
                byte[] buf = out.rawBuffer();
                buf[pos++] = TT_INT_8;
                buf[pos++] = s;
                return;

            } else if (object instanceof Float) {
                // This writes 5 bytes: the code, then the float's 32 bits from floatToIntBits in
                // big-endian order.
                final int s = Float.floatToIntBits((Float) object);
                out.setSize(pos + 5);
                byte[] buf = out.rawBuffer();
                buf[pos++] = TT_FLOAT;
                ByteCodec.writeIntBE(s, buf, pos, 4);
                return;

            } else if (object instanceof BigDecimal) {
                // Decimal subclasses get their own type codes
                if (object instanceof PlainDecimal) {
                    // PlainDecimal and FixedDecimal are tested before the plain BigDecimal case,
                    // which would otherwise catch them, so that each reads back as its own class.
                    out.writeRawByte(TT_PLAIN_DECIMAL);
                    ByteBuilder.writeString(out, object.toString());
                } else if (object instanceof FixedDecimal) {
                    FixedDecimal fd = (FixedDecimal) object;
                    // The fields are written in a fixed order: the double value, then the text,
                    // then the scale as a compact int. The TT_FIXED_DECIMAL case reads them in
                    // that same order.
                    out.writeRawByte(TT_FIXED_DECIMAL);
                    out.writeDouble(fd.value);
                    ByteBuilder.writeString(out, fd.text);
                    out.writeCompactInt(fd.scale);
                } else {
                    // Any other BigDecimal is stored as its toString text, which
                    // ValueConverter.parseBigDecimal parses on the way back.
                    out.writeRawByte(TT_BIG_DECIMAL);
                    ByteBuilder.writeString(out, object.toString());
                }
                return;

            } else if (object instanceof LongValue) {
                // A Number that matches none of these branches, such as a BigInteger, leaves the
                // chain without writing anything and falls through to the custom handler step.
                final LongValue s = (LongValue) object;
                final long v = s.getValue();
                out.setSize(pos + 9);
                byte[] buf = out.rawBuffer();
                buf[pos++] = TT_LONG_VALUE;
                ByteCodec.writeLongBE(v, buf, pos, 8);
                return;
            }

        } else if (object instanceof Boolean) {
            // A Boolean is a single code byte with no payload. TT_BOOL, which carries a payload
            // byte, is only decoded.
            out.setSize(pos + 1);
            out.rawBuffer()[pos] = ((Boolean) object) ? TT_BOOL_TRUE : TT_BOOL_FALSE;
            return;

        } else if (object instanceof Date) {
            // java.sql.Date, Timestamp and Time each get their own code. Any other Date is written
            // as TT_DATE_TIMESTAMP, so a plain java.util.Date comes back through the timestamp
            // case.
            int type = 0;
            if (object instanceof java.sql.Date) {
                type = TT_DATE_SQL_DATE;
            } else if (object instanceof java.sql.Timestamp) {
                type = TT_DATE_TIMESTAMP;
            } else if (object instanceof java.sql.Time) {
                type = TT_DATE_SQL_TIME;
            } else {
                type = TT_DATE_TIMESTAMP;
            }

            if (type > 0) {
                // Only getTime milliseconds are stored, in 8 big-endian bytes after the code. A
                // Timestamp therefore loses any nanoseconds below one millisecond.
                long value = ((Date) object).getTime();
                out.setSize(pos + 9);
                byte[] buf = out.rawBuffer();
                buf[pos++] = (byte) type;
                ByteCodec.writeLongBE(value, buf, pos, 8);
                return;
            }
        } else if (object instanceof SqlRecordSource) {
            // Values that write themselves after their own type code
            SqlRecordSource cv = (SqlRecordSource) object;
            // The source supplies its own type code through get2, and readRow then writes the
            // payload, receiving the same custom handler.
            out.writeRawByte(cv.get2());
            cv.readRow(out, customHandler);
            return;

        } else if (object instanceof Holder) {
            // Already encoded bytes, copied as they are
            final ByteBuilder inner = ((Holder) object).inner;
            // The inner bytes are copied as they are, with no type code added. inner must
            // therefore already begin with a type code to be readable as a value.
            out.setSize(pos + inner.size());
            byte[] buf = out.rawBuffer();
            System.arraycopy(inner.rawBuffer(), 0, buf, pos, inner.size());
            return;

        } else if (object.getClass().equals(stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")))) {
            final String[] strs = (String[]) object;
            out.writeRawByte(TT_STRING_ARRAY);
            // The length is written as a compact int, and each element follows as a full value
            // with its own code, so null elements become TT_NULL.
            out.writeCompactInt(strs.length);
            for (int i = 0; i < strs.length; i++) {
                writeValueWith(out, strs[i], customHandler);
            }
            return;

        } else if (object.getClass().equals(objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")))) {
            final Object[] objs = (Object[]) object;
            out.writeRawByte(TT_OBJECT_ARRAY);
            out.writeCompactInt(objs.length);
            for (int i = 0; i < objs.length; i++) {
                // Elements recurse with the same handler, so nested arrays, maps and custom types
                // are encoded inside the array.
                writeValueWith(out, objs[i], customHandler);
            }
            return;
        } else if (object instanceof int[]) {
            final int[] value = (int[]) object;
            out.writeRawByte(TT_INT_32_ARRAY);
            out.writeCompactInt(value.length);
            for (int i = 0; i < value.length; i++) {
                // Each int is written as a compact int. The TT_INT_32_ARRAY case reads both the
                // count and the elements with readNumber.
                out.writeCompactInt(value[i]);
            }
            return;
        } else if (object instanceof float[]) {
            final float[] value = (float[]) object;
            out.writeRawByte(TT_FLOAT_ARRAY);
            out.writeCompactInt(value.length);
            for (int i = 0; i < value.length; i++) {
                // The float bits go through writeCompactInt, and the TT_FLOAT_ARRAY case turns
                // them back with intBitsToFloat after readNumber.
                out.writeCompactInt(Float.floatToIntBits(value[i]));
            }
            return;
        } else if (object instanceof long[]) {
            final long[] value = (long[]) object;
            out.writeRawByte(TT_LONG_ARRAY);
            out.writeCompactInt(value.length);
            for (int i = 0; i < value.length; i++) {
                out.writeCompactLong(value[i]);
            }
            return;
        } else if (object instanceof double[]) {
            final double[] value = (double[]) object;
            out.writeRawByte(TT_DOUBLE_ARRAY);
            out.writeCompactInt(value.length);
            for (int i = 0; i < value.length; i++) {
                // The double bits from doubleToLongBits are written as compact longs, one per
                // element.
                out.writeCompactLong(Double.doubleToLongBits(value[i]));
            }
            return;
        } else if (object instanceof char[]) {
            final char[] value = (char[]) object;
            out.writeRawByte(TT_CHAR_ARRAY);
            out.writeCompactInt(value.length);
            // two bytes per char, high byte first
            int expectedSize = out.size() + value.length * 2;
            out.setSize(expectedSize);
            byte[] buf = out.rawBuffer();
            expectedSize -= value.length * 2;
            for (int i = 0; i < value.length; i++) {
                buf[expectedSize++] = (byte) (value[i] >>> 8);
                buf[expectedSize++] = (byte) value[i];
            }
            return;
        } else if (object instanceof Character) {
            // Write inline
            char s = (Character) object;
            // This uses the same 3-byte layout as Short: the code, the high byte and the low byte.
            out.setSize(pos + 3);
            byte[] buf = out.rawBuffer();
            buf[pos++] = TT_CHAR;
            buf[pos++] = (byte) (s >>> 8);
            buf[pos++] = (byte) s;
            return;
        } else if (object instanceof ValueList) {
            final ValueList list = (ValueList) object;
            out.writeRawByte(TT_LIST);
            // The TT_LIST case reads the elements into an ObjectList, so a ValueList comes back as
            // an ObjectList rather than as its own class.
            out.writeCompactInt(list.length());
            for (int i = 0; i < list.length(); i++) {
                writeValueWith(out, list.get(i), customHandler);
            }
            return;
        } else if (object instanceof ObjectHashMap) {
            final ObjectHashMap map = (ObjectHashMap) object;
            out.writeRawByte(TT_MAP);
            out.writeCompactInt(map.size());
            // The ignore-case flag byte comes right after the count. The TT_MAP case reads it in
            // that position and passes it to the ObjectHashMap constructor.
            out.writeRawByte(map.isIgnoreCase() ? (byte)1 : 0);
            final Object[][] e = map.entries();
            final Object[] keys = e[0];
            final Object[] vals = e[1];
            for (int i = 0; i < keys.length; i++) {
                // entries() gives keys in e[0] and values in e[1] at matching indexes. Each key is
                // written before its value, and the reader relies on that order.
                writeValueWith(out, keys[i], customHandler);
                writeValueWith(out, vals[i], customHandler);
            }
            return;
        } else if (object instanceof IntHashMap) {
            final IntHashMap map = (IntHashMap) object;
            out.writeRawByte(TT_INT_MAP);
            out.writeCompactInt(map.size());
            final int[] keys = map.keys();
            for (int i = 0; i < keys.length; i++) {
                // Keys are compact ints and values are full encoded values. The TT_INT_MAP case
                // reads each pair in that order.
                out.writeCompactInt(keys[i]);
                writeValueWith(out, map.get(keys[i]), customHandler);
            }
            return;

        } else if (object instanceof ColumnMap) {
            final ColumnMap map = (ColumnMap) object;
            out.writeRawByte(TT_COLUMN_MAP);
            out.writeCompactInt(map.size());
            // The identity flag byte follows the count. Then each key is a full value and its int
            // is a compact int, the reverse of the IntHashMap layout.
            out.writeRawByte(map.isIdentity() ? (byte)1 : 0);
            final Object[] collKeys = map.keys();
            for (int i = 0; i < collKeys.length; i++) {
                writeValueWith(out, collKeys[i], customHandler);
                out.writeCompactInt(map.get(collKeys[i]));
            }
            return;

        } else if (object instanceof IntIntHashMap) {
            final IntIntHashMap map = (IntIntHashMap) object;
            out.writeRawByte(TT_INT_MAP_PACKED_LONGS);
            // The count comes from getCount. Both the key and the value of each pair are compact
            // ints.
            out.writeCompactInt(map.getCount());
            final int[] keys = map.keys();
            for (int i = 0; i < keys.length; i++) {
                out.writeCompactInt(keys[i]);
                out.writeCompactInt(map.get(keys[i]));
            }
            return;

        } else if (object instanceof RedBlackTreeMap) {
            final RedBlackTreeMap map = (RedBlackTreeMap) object;
            out.writeRawByte(TT_TREE_MAP);
            // Keys are taken in the order keys() returns them, and each is written before its
            // value.
            out.writeCompactInt(map.getSize());
            final Object[] treeKeys = map.keys();
            for (int i = 0; i < treeKeys.length; i++) {
                writeValueWith(out, treeKeys[i], customHandler);
                writeValueWith(out, map.get(treeKeys[i]), customHandler);
            }
            return;
        }

        // Let the custom handler try first
        if (customHandler != null) {
            // The handler receives null refs. If it returns false, writing goes on to the registry
            // and then to serialization.
            if (customHandler.tryWriteCustom(out, null, object)) {
                return;
            }
        }
        // Then the serializer registry
        if (object instanceof ByteSupplier) {
            // serialize reports whether it wrote the object. On false, writing falls through to
            // Java serialization.
            if (SerializerRegistry.serialize(out, (ByteSupplier) object)) {
                return;
            }
        }
        // Java serialization
        out.writeRawByte(TT_OBJECT_SERIALIZED);
        pos++;

        // This reserves the 4 length bytes before the stream starts, so the ObjectOutputStream
        // appends its output after them.
        out.setSize(pos + 4);
        ObjectOutputStream s = null;
        try {
            s = new ObjectOutputStream(out);
            s.writeObject(object);
            s.flush();
        } catch (IOException e) {
            // An IOException from serialization is turned into the failure that
            // PlatformInfo.buildFailure builds.
            throw PlatformInfo.buildFailure(object, "a byte[] object");
        } finally {
            try {
                // Close errors are ignored, because the data was already flushed into out.
                if (s != null) s.close();
            } catch (IOException e) {
                //DO NOTHING
            }
        }

        // write size
        ByteCodec.writeIntBE(
                        out.size() - pos - 4, out.rawBuffer(), pos, 4);
    }

    public static final int[] newCursor() {
        // Element 0 is the read position and starts at 0. Having three elements turns on the
        // default case's repeat-position guard, which uses element 1.
        return new int[3];
    }

    public static Object readValue(ByteBuilder out) throws SQLException {
        // Reading starts at index 0 of the raw buffer, and nothing checks it against the builder's
        // size.
        return readBytes(out.rawBuffer(), newCursor());
    }

    public static Object readValueFrom(byte[] b) throws SQLException {
        return readBytes(b, newCursor());
    }

    public static final Object readValueWith(ByteBuilder out, CustomTypeHandler customHandler) throws SQLException {
        return readBytesWith(out.rawBuffer(), newCursor(), customHandler);
    }

    public static final Object readValueAt(ByteBuilder out, int[] aHead, CustomTypeHandler customHandler) throws SQLException {
        // The caller's cursor is used and advanced past the value, so repeated calls read
        // consecutive values.
        return readBytesWith(out.rawBuffer(), aHead, customHandler);
    }

    // plain bytes[] read, head[] is cursor and element 0 points to current element start
    public static Object readBytes(byte[] b, int[] aHead) throws SQLException {
        return readBytesWith(b, aHead, null);
    }

    /**
     * Reads a value, letting a custom type handler decode types not known here.
     *
     * @param b             The byte array to read from.
     * @param aHead         Head buffer where b[aHead[0]] starts an element; incremented past the element.
     * @param customHandler Handler for custom types (may be null).
     */
    public static Object readBytesWith(byte[] b, int[] aHead, CustomTypeHandler customHandler) throws SQLException {
        // The post-increment consumes the type byte. Each case reads its payload from aHead[0] and
        // leaves the cursor just after the value.
        switch (b[aHead[0]++]) {

        case TT_OBJECT_SERIALIZED:
            // The 4-byte length limits the input stream to that many bytes. The cursor moves past
            // them no matter how many bytes readObject actually uses.
            int size = ByteBuilder.readInt(b, aHead, 4);
            ByteArrayInputStream in = null;
            ObjectInputStream ois = null;
            try {
                in = new ByteArrayInputStream(b, /*off*/aHead[0], size);

                ois = new ObjectInputStream(in);
                aHead[0] += size;
                return (ois.readObject());

            } catch (ClassNotFoundException e) {
                throw SqlErrors.createSqlException(
                        "Class not found: " + e.toString() + " while reading serialized object", 393216);
            } catch (IOException e) {
                throw SqlErrors.createSqlException(
                        e.toString() + " while reading serialized object", 393216);
            } finally {
                try {
                    if (ois != null) ois.close();
                } catch (IOException e) {
                    //DO NOTHING
                }
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    //DO NOTHING
                }
            }

        case TT_NULL:
            return null;

        case TT_BOOL:
            // One payload byte follows the code, and any non-zero byte means true.
            return b[aHead[0]++] != 0 ? Boolean.TRUE : Boolean.FALSE;

        case TT_INT_32:
            return NumberFactory.integerOf(ByteBuilder.readInt(b, aHead, 4));

        case TT_DATE_SQL_DATE:
            return NumberFactory.dateOf(ByteBuilder.readLong(b, aHead));

        case TT_DATE_TIMESTAMP:
            return NumberFactory.timestampOf(ByteBuilder.readLong(b, aHead));
        case TT_DATE_SQL_TIME:
            return new Time(ByteBuilder.readLong(b, aHead));

        case TT_LONG:
            return NumberFactory.longOf(ByteBuilder.readLong(b, aHead));

        case TT_STRING:
            // This form is a 4-byte length followed by that many UTF-8 bytes.
            int sizeStr = ByteBuilder.readInt(b, aHead, 4);
            final String s = StringUtil.newString(b, aHead[0], sizeStr, "UTF-8");
            aHead[0] += sizeStr;
            return s;

        case TT_STRING_COMPACT:
            return ByteBuilder.readString(b, aHead);

        case TT_BYTE_ARRAY:
            return ByteBuilder.readBytes(b, aHead);

        case TT_CHAR:
            // The cursor moves first, and the two bytes are then read behind it. Since b[..]<<8 is
            // sign-extended, the cast to char keeps only the low 16 bits: 0xFF, 0xFF gives 255 -
            // 256 = -1, which becomes char 0xFFFF.
            aHead[0] += 2;
            return new Character((char) ((b[aHead[0] - 1] & 0xFF) + (b[aHead[0] - 2] << 8)));
        case TT_INT_16:
            aHead[0] += 2;
            // For example, 0x01, 0x2C gives 0x2C + 256 = 300, and 0xFF, 0xFF gives 255 - 256 = -1.
            return new Short((short) ((b[aHead[0] - 1] & 0xFF) + (b[aHead[0] - 2] << 8)));
        case TT_INT_8:
            return new Byte(b[aHead[0]++]);

        case TT_INT_29_ARRAY:
            // This form has a 3-byte count followed by 4-byte ints.
            int arraySize = ByteBuilder.readInt(b, aHead, 3);
            int[] ret = new int[arraySize];
            for (int i = 0; i < arraySize; i++) {
                ret[i] = ByteBuilder.readInt(b, aHead, 4);
            }
            return ret;
        case TT_INT_32_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            int[] intValues = new int[arraySize];
            for (int i = 0; i < arraySize; i++) {
                intValues[i] = ByteBuilder.readNumber(b, aHead);
            }
            return intValues;
        case TT_LONG_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            long[] ret3 = new long[arraySize];
            for (int i = 0; i < arraySize; i++) {
                ret3[i] = ByteBuilder.readLong(b, aHead);
            }
            return ret3;
        case TT_DOUBLE_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            double[] ret4 = new double[arraySize];
            for (int i = 0; i < arraySize; i++) {
                ret4[i] = Double.longBitsToDouble(ByteBuilder.readLong(b, aHead));
            }
            return ret4;
        case TT_FLOAT_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            float[] ret5 = new float[arraySize];
            for (int i = 0; i < arraySize; i++) {
                ret5[i] = Float.intBitsToFloat(ByteBuilder.readNumber(b, aHead));
            }
            return ret5;
        case TT_CHAR_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            char[] r = new char[arraySize];
            for (int i = 0; i < arraySize; i++) {
                // Each char is a high byte and a low byte, matching how writeValueWith writes
                // char[].
                r[i] = (char) ((b[aHead[0] + 1] & 0xFF) + (b[aHead[0]] << 8));
                aHead[0] += 2;
            }
            return r;

        case TT_OBJECT_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            Object[] s2 = new Object[arraySize];
            for (int i = 0; i < arraySize; i++) {
                // Elements decode recursively with the same handler, so each element's own code
                // decides its type.
                s2[i] = readBytesWith(b, aHead, customHandler);
            }
            return s2;

        case TT_STRING_ARRAY:
            arraySize = ByteBuilder.readNumber(b, aHead);
            String[] s3 = new String[arraySize];
            for (int i = 0; i < arraySize; i++) {
                // Each element must decode to a String or null, otherwise the cast throws
                // ClassCastException.
                s3[i] = (String) readBytesWith(b, aHead, customHandler);
            }
            return s3;

        case TT_BOOL_FALSE:
            return Boolean.FALSE;
        case TT_BOOL_TRUE:
            return Boolean.TRUE;
        case TT_FLOAT:
            // The cursor jumps past the 4 bytes, and the float is read from where they start.
            aHead[0] += 4;
            return new Float(ByteCodec.readFloat(b, aHead[0] - 4));
        case TT_DOUBLE:
            return NumberFactory.doubleOf(ByteBuilder.readDouble(b, aHead));

        case TT_BIG_DECIMAL:
            return ValueConverter.parseBigDecimal(ByteBuilder.readString(b, aHead));

        case TT_FIXED_DECIMAL:
            // read raw fields instead of String representation.
            return new FixedDecimal(
                ByteBuilder.readDouble(b, aHead),
                ByteBuilder.readString(b, aHead),
                ByteBuilder.readNumber(b, aHead));

        case TT_PLAIN_DECIMAL:
            return new PlainDecimal(ByteBuilder.readString(b, aHead));

        case TT_LONG_VALUE:
            return new LongValue(ByteBuilder.readLong(b, aHead));

        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            // the type byte is part of the number's own encoding
            aHead[0]--;
            return NumberFactory.integerOf(ByteBuilder.readNumber(b, aHead));

        case TT_LIST: {
            int size2 = ByteBuilder.readNumber(b, aHead);
            ObjectList vals = new ObjectList(size2);
            for (int i = 0; i < size2; i++) {
                // Elements are inserted at increasing indexes, so the list keeps the written
                // order.
                vals.insert(i, readBytesWith(b, aHead, customHandler));
           }
            return vals;
        }

        case TT_MAP: {
            int size2 = ByteBuilder.readNumber(b, aHead);
            // The flag byte is read after the count, as it was written. The left-to-right
            // evaluation in put reads each key before its value.
            ObjectHashMap ret2 = new ObjectHashMap(size2, b[aHead[0]++] != 0);
            for (int i = 0; i < size2; i++) {
                ret2.put(
                        readBytesWith(b, aHead, customHandler),
                        readBytesWith(b, aHead, customHandler)
                );
            }
            return ret2;
        }

        case TT_TREE_MAP: {
            int size2 = ByteBuilder.readNumber(b, aHead);
            // Only the count comes from the data. The tree's own put decides where each pair goes.
            RedBlackTreeMap ret2 = new RedBlackTreeMap();
            for (int i = 0; i < size2; i++) {
                ret2.put(
                        readBytesWith(b, aHead, customHandler),
                        readBytesWith(b, aHead, customHandler)
                );
            }
            return ret2;
        }

        case TT_INT_MAP: {
            int size2 = ByteBuilder.readNumber(b, aHead);
            // The count sizes the map and bounds the loop. Each key is a compact int followed by a
            // full value.
            IntHashMap ret2 = new IntHashMap(size2);
            for (int i = 0; i < size2; i++) {
                ret2.put(
                        ByteBuilder.readNumber(b, aHead),
                        readBytesWith(b, aHead, customHandler)
                );
            }
            return ret2;
        }

        case TT_COLUMN_MAP: {
            int size2 = ByteBuilder.readNumber(b, aHead);
            // The identity flag byte follows the count. In each pair the key is decoded as a full
            // value before its compact int.
            ColumnMap ret2 = new ColumnMap(size2, b[aHead[0]++] != 0);
            for (int i = 0; i < size2; i++) {
                ret2.put(
                        readBytesWith(b, aHead, customHandler),
                        ByteBuilder.readNumber(b, aHead)
                );
            }
            return ret2;
        }


        case TT_INT_MAP_PACKED_LONGS: {
            int size2 = ByteBuilder.readNumber(b, aHead);
            // Both the key and the value are compact ints, read key first.
            IntIntHashMap ret2 = new IntIntHashMap(size2);
            for (int i = 0; i < size2; i++) {
                ret2.put(
                        ByteBuilder.readNumber(b, aHead),
                        ByteBuilder.readNumber(b, aHead)
                );
            }
            return ret2;
        }

        default:
            // Unknown type code: step back and let the handlers read it
            aHead[0]--;  // undo the type byte consumed in switch
            Object extResult;
            if (customHandler != null) {
                // Guard against reading the same position twice
                if (aHead.length == 3) {
                    if (aHead[0] + 1 == aHead[1]) {
                        throw SqlErrors.createSqlException("Dirty data while reading serialized object", 393216);
                    }
                    aHead[1] = aHead[0] + 1;
                }
                extResult = customHandler.readCustom(b, aHead);
                // LOCK is compared by identity and means the handler did not recognise the data,
                // so the registry is tried next.
                if (extResult == ByteBuilder.LOCK) {
                    extResult = SerializerRegistry.deserialize(b, aHead);
                }
            } else {
                extResult = SerializerRegistry.deserialize(b, aHead);
            }
            // If the registry also returns LOCK, nothing could decode the type, and reading fails.
            if (extResult == ByteBuilder.LOCK) {
                throw SqlErrors.createSqlException("Unknown data while reading serialized object", 139264);
            }
            return extResult;
        }
    }

    static Class classForName(final String className) {
        // A missing class is rethrown as the unchecked NoClassDefFoundError, so callers need no
        // checked exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * These are filled on first use by writeValueWith and shared by every caller.
     */
    static Class stringArrayClass, objectArrayClass;
}
