/*
 * Converts single column values between Java objects and fixed-width byte fields, choosing the
 * encoding by a numeric type code. decodeField first reverses byte transformations in place:
 * inversion for descending fields, then a top-bit or whole-field flip for the integer, date and
 * floating groups. It then hands the bytes to decodeValue. encodeValueInto and encodeValue write
 * into a caller's slot, toBytes returns a new array, and copyPadded truncates or pads
 * variable-length bytes. Null travels as in-band markers: byte 0 for booleans, Long.MIN_VALUE for
 * dates and times, and a leading 2 for strings written by encodeValue.
 */
package com.valsalia.country;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueFactory;

import java.sql.SQLException;
import java.sql.Time;

public class KeyFieldCodec {
    /**
     * Changes data in place, so the caller's bytes are left in decoded form and decoding the same
     * field a second time may give a different value.
     */
    public static final Object decodeField(int jdbcType, boolean descending, byte[] data, int offset, int length, String charset) throws SQLException {
        if (descending) {
            for (int i = 0; i < length; i++) {
                // Descending fields are inverted byte by byte first, e.g. 0x10 becomes 0xEF.
                data[offset + i] = (byte) (255 - data[offset + i]);
            }
        }
        switch (jdbcType) {
            case -6:
            case -5:
            case 4:
            case 5:
            case 91:
            case 92:
            case 93:
            case 1116:
                // Integer, long and date codes: the top bit of the first byte is toggled, so a
                // first byte 0x80 becomes 0x00 and 0x05 becomes 0x85; the remaining bytes are
                // untouched.
                if ((data[offset] & 128) != 0) {
                    int i2 = offset;
                    data[i2] = (byte) (data[i2] & Byte.MAX_VALUE);
                    break;
                } else {
                    int i3 = offset;
                    data[i3] = (byte) (data[i3] | 128);
                    break;
                }
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 1112:
                // Floating codes: a set top bit is cleared alone; otherwise every byte of the
                // field is XORed with 255, e.g. 0x3F 0xF0 becomes 0xC0 0x0F.
                if ((data[offset] & 128) != 0) {
                    int i4 = offset;
                    data[i4] = (byte) (data[i4] & Byte.MAX_VALUE);
                    break;
                } else {
                    for (int i5 = 0; i5 < length; i5++) {
                        data[offset + i5] = (byte) (data[offset + i5] ^ 255);
                    }
                    break;
                }
        }
        // Codes outside these two groups reach decodeValue unchanged apart from the descending
        // inversion.
        return decodeValue(jdbcType, data, offset, length, charset);
    }

    public static final Object decodeValue(int jdbcType, byte[] data, int offset, int length, String charset) throws SQLException {
        switch (jdbcType) {
            case -7:
            case 16:
                // Byte 0 is null and 49 is true; any other byte, including the 48 the encoders
                // write, is false.
                return data[offset] == 0 ? null : data[offset] == 49 ? Boolean.TRUE : Boolean.FALSE;
            case -6:
            case 4:
            case 5:
            case 1116:
                return ValueUtil.box(ByteCodec.readInt(data, offset, length));
            case -5:
            case 91:
            case 92:
            case 93:
                // One 8-byte reader serves the long code and the three date codes; for 91, 92 and
                // 93, Long.MIN_VALUE is the null marker the encoders write.
                long dt = ByteCodec.readLong(data, offset, length);
                switch (jdbcType) {
                    case -5:
                        return ValueFactory.newLong(dt);
                    case 91:
                        if (dt == Long.MIN_VALUE) {
                            return null;
                        }
                        return ValueFactory.newDate(dt);
                    case 92:
                        if (dt == Long.MIN_VALUE) {
                            return null;
                        }
                        return new Time(dt);
                    case 93:
                        if (dt == Long.MIN_VALUE) {
                            return null;
                        }
                        return ValueFactory.newTimestamp(dt);
                    default:
                        break;
                }
                break;
            case -4:
            case -3:
                // Codes -4 and -3 pass pad byte 0 to trimCopy, matching the zero padding
                // encodeValue uses; the other binary codes below return the field bytes copied
                // unchanged.
                return ArgumentUtil.trimCopy(data, offset, length, (byte) 0);
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case 1134:
            case 2009:
                return ArgumentUtil.copyOf(data, offset, length);
            case -1:
            case 1:
            case 12:
                // length2 moves back over trailing zero bytes to the last non-zero byte, or to -1
                // when the whole field is zero. The string is then decoded from length2 + 1 bytes,
                // so "ab" padded to 5 bytes decodes 2.
                int length2 = length - 1;
                while (length2 >= 0 && data[offset + length2] == 0) {
                    length2--;
                }
                // A field holding only a first byte of 2 followed by zeros is the null marker that
                // encodeValue writes, and it comes back as null.
                if (length2 == 0) {
                    switch (data[offset]) {
                        case 0:
                            return "";
                        case 2:
                            return null;
                    }
                }
                return StringUtil.decode(data, offset, length2 + 1, charset);
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 1112:
                // The 8 bytes are read as a long, and that long is handed to
                // ValueFactory.newDouble.
                return ValueFactory.newDouble(ByteCodec.readLong(data, offset, length));
        }
        // Codes with no branch above, and date codes that fall out of the inner switch, end in an
        // exception built by ExceptionFactory with 139264.
        throw ExceptionFactory.create("Failed to transfer byte[] to object because data type is " + jdbcType + ".", 139264);
    }

    /**
     * Writes value into data[offset, offset + length): byte-array codes are cut or padded with
     * padByte, and fixed-size numbers go through ValueUtil.put or putLong with the given length.
     */
    public static final void encodeValueInto(int jdbcType, Object value, byte[] data, int offset, int length, byte padByte, String charset) throws SQLException {
        switch (jdbcType) {
            case -7:
            case 16:
                data[offset] = value == null ? (byte) 0 : ValueUtil.toBoolean(value, charset) ? (byte) 49 : (byte) 48;
                return;
            case -6:
            case 4:
            case 5:
            case 1116:
                ValueUtil.put(ValueUtil.toInt(value, charset), data, offset, length);
                return;
            case -5:
                ValueUtil.putLong(ValueUtil.toLong(value, charset), data, offset, length);
                return;
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
            case 1111:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case 1134:
            case 2000:
            case 2004:
            case 2005:
            case 2009:
                // Variable-length codes, including 1111, 2000, 2004 and 2005 for which decodeValue
                // has no branch, are copied by copyPadded.
                copyPadded(ValueUtil.toBytes(value, charset), data, offset, length, padByte);
                return;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 1112:
                ValueUtil.put(ValueUtil.toDouble(value, charset, null), data, offset, length);
                return;
            // Array elements are converted one by one and joined with a single 0 byte, so {"ab",
            // "c"} becomes a, b, 0, c before padding.
            case 2003:
                byte[] bytes = null;
                if (value instanceof Object[]) {
                    Object[] array = (Object[]) value;
                    ByteBuilder bb = new ByteBuilder(length);
                    for (int i = 0; i < array.length; i++) {
                        if (i > 0) {
                            bb.writeByte((byte) 0);
                        }
                        bb.write(ValueUtil.toBytes(array[i], charset));
                    }
                    bytes = bb.toByteArray();
                } else {
                    bytes = ValueUtil.toBytes(value, charset);
                }
                copyPadded(bytes, data, offset, length, padByte);
                return;
            case 91:
            case 92:
            case 93:
                // Null is stored as Long.MIN_VALUE, which decodeValue maps back to null. Otherwise
                // 91 stores DateUtil.toDateMillis, 92 stores toSeconds times 1000 (always a whole
                // multiple of 1000), and 93 stores the plain getTime.
                long dt = 0;
                if (value == null) {
                    dt = Long.MIN_VALUE;
                } else {
                    java.util.Date date = ValueUtil.toDate(value, charset);
                    switch (jdbcType) {
                        case 91:
                            dt = DateUtil.toDateMillis(date);
                            break;
                        case 92:
                            dt = DateUtil.toSeconds(date) * 1000;
                            break;
                        default:
                            dt = date.getTime();
                            break;
                    }
                }
                ValueUtil.putLong(dt, data, offset, length);
                return;
            default:
                // Codes without a branch end in an exception whose message carries the value's
                // class and text.
                throw ExceptionFactory.create("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + jdbcType + ".", 139264);
        }
    }

    /**
     * Returns a new array sized by type: 1 byte for the boolean codes, 4 for the int group, and 8
     * for the long, floating and date codes. Byte and text codes return ValueUtil.toBytes
     * unpadded, so their length follows the value. Codes 1111 and 2003, which encodeValueInto
     * accepts, have no branch here.
     */
    public static byte[] toBytes(int jdbcType, Object value, String charset) throws SQLException {
        byte[] bArr;
        switch (jdbcType) {
            case -7:
            case 16:
                byte[] bArr2 = new byte[1];
                bArr2[0] = value == null ? (byte) 0 : ValueUtil.toBoolean(value, charset) ? (byte) 49 : (byte) 48;
                bArr = bArr2;
                break;
            case -6:
            case 4:
            case 5:
            case 1116:
                bArr = new byte[4];
                ValueUtil.put(ValueUtil.toInt(value, charset), bArr, 0, 4);
                break;
            case -5:
                bArr = new byte[8];
                ValueUtil.putLong(ValueUtil.toLong(value, charset), bArr, 0, 8);
                break;
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case 1134:
            case 2000:
            case 2004:
            case 2005:
            case 2009:
                bArr = ValueUtil.toBytes(value, charset);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 1112:
                bArr = new byte[8];
                ValueUtil.put(ValueUtil.toDouble(value, charset, null), bArr, 0, 8);
                break;
            case 91:
            case 92:
            case 93:
                long dt = 0;
                if (value == null) {
                    dt = Long.MIN_VALUE;
                } else {
                    java.util.Date date = ValueUtil.toDate(value, charset);
                    switch (jdbcType) {
                        case 91:
                            dt = DateUtil.toDateMillis(date);
                            break;
                        case 92:
                            dt = DateUtil.toSeconds(date) * 1000;
                            break;
                        default:
                            dt = date.getTime();
                            break;
                    }
                }
                bArr = new byte[8];
                ValueUtil.putLong(dt, bArr, 0, 8);
                break;
            default:
                throw ExceptionFactory.create("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + jdbcType + ".", 139264);
        }
        return bArr;
    }

    /**
     * Differs from encodeValueInto in several ways: codes -6, 4 and 5/1116 are written as byte,
     * int and short. Floating values go in as their raw IEEE 754 bits, all three date codes store
     * plain getTime, and padding is always 0.
     */
    public static final void encodeValue(int jdbcType, Object value, byte[] data, int offset, int length, String charset) throws SQLException {
        switch (jdbcType) {
            case -7:
            case 16:
                data[offset] = value == null ? (byte) 0 : ValueUtil.toBoolean(value, charset) ? (byte) 49 : (byte) 48;
                return;
            case -6:
                ByteCodec.write(ValueUtil.toByte(value, charset), data, offset, length);
                return;
            case -5:
            case 91:
            case 92:
            case 93:
                long dt = 0;
                switch (jdbcType) {
                    case -5:
                        dt = ValueUtil.toLong(value, charset);
                        break;
                    case 91:
                    case 92:
                    case 93:
                        dt = value == null ? Long.MIN_VALUE : ValueUtil.toDate(value, charset).getTime();
                        break;
                }
                ByteCodec.write(dt, data, offset, length);
                return;
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case 1134:
            case 2009:
                copyPadded(ValueUtil.toBytes(value, charset), data, offset, length, (byte) 0);
                return;
            case -1:
            case 1:
            case 12:
                // For a null string the first byte is then overwritten with 2, the marker
                // decodeValue reads as null when the bytes after it are zero.
                copyPadded(ValueUtil.toBytes(value, charset), data, offset, length, (byte) 0);
                if (value == null) {
                    data[offset] = 2;
                    return;
                }
                return;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 1112:
                ByteCodec.write(Double.doubleToLongBits(ValueUtil.toDouble(value, charset, null)), data, offset, length);
                return;
            case 4:
                ByteCodec.write(ValueUtil.toInt(value, charset), data, offset, length);
                return;
            case 5:
            case 1116:
                ByteCodec.write(ValueUtil.toShort(value, charset), data, offset, length);
                return;
            default:
                throw ExceptionFactory.create("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + jdbcType + ".", 139264);
        }
    }

    /**
     * Copies min(src.length, len) bytes and fills the rest with pad. A 3-byte src in a 5-byte
     * field gets 2 pad bytes, a 7-byte src is cut to 5, and a null src leaves the whole field as
     * pad.
     */
    private static final void copyPadded(byte[] src, byte[] dst, int off, int len, byte pad) {
        int count;
        int len2 = 0;
        if (src != null) {
            if (src.length >= len) {
                count = len;
            } else {
                count = src.length;
            }
            System.arraycopy(src, 0, dst, off, count);
            len2 = count;
        }
        if (len > len2) {
            ArgumentUtil.fill(dst, off + len2, len - len2, pad);
        }
    }
}
