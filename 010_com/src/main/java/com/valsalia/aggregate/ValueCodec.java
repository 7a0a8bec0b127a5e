/*
 * Converts between Java values and fixed-length byte slots keyed by java.sql.Types codes plus a
 * few extra integer codes. decodeObject undoes the order-preserving transform applied to sort-key
 * bytes (inversion for descending keys, then a sign-bit flip or full inversion depending on type)
 * and hands the plain bytes to bytesToObject. objectToBytesPadded, objectToNewBytes and
 * objectToBytes go the other way: the first fills a caller-sized slot and pads short byte data,
 * the second allocates an array whose size depends on the type, and the third writes numbers
 * through ByteUtil into a given slot. Null dates and times are encoded as Long.MIN_VALUE and null
 * booleans as a zero byte, and bytesToObject maps both back to null.
 */
package com.valsalia.aggregate;

import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.ValueFactory;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.StringCodec;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;

public class ValueCodec {

    /**
     * Modifies src in place, so decoding the same slot a second time starts from already
     * transformed bytes and gives a different result.
     */
    public static final Object decodeObject(
            int sqlType,
        boolean isDESC,
        byte[] src,
        int offset,
        int length,
            String timeZone)
        throws SQLException
    {

        // descending keys are stored with every byte inverted
        if (isDESC) {
            for (int i = 0; i < length; i++) {
                // Subtracting from 0xFF inverts every bit, for example 0x10 becomes 0xEF, which
                // reverses the byte order of descending keys.
                src[offset + i] = (byte) (0xFF - src[offset + i]);
            }
        }

        return prepareBytes(sqlType, src, offset, length, timeZone);

    }

    private static final Object prepareBytes(int sqlType, byte[] src, int offset,
            int length, String tz) throws SQLException {

        switch (sqlType) {
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case 1116:

            // restore the sign bit flipped for sorting
            if ((src[offset] & 0x80) != 0) {
                src[offset] &= 0x7F;
            } else {
                src[offset] |= 0x80;
            }
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case 1112:

            // positive values only carry the sign bit, negative ones are fully inverted
            if ((src[offset] & 0x80) != 0) {
                src[offset] &= 0x7F;
            } else {
                for (int i = 0; i < length; i++) {
                    src[offset + i] ^= 0xFF;
                }
            }
            break;

        default:
            break;
        }

        return bytesToObject(sqlType, src, offset, length, tz);

    }


    /**
     * Expects plain bytes with no sort transform; any type code not handled below ends in the
     * SQLException with code 139264.
     */
    public static final Object bytesToObject(int sqlType, byte[] data, int offset,
            int length, String tz) throws SQLException {

        switch (sqlType) {
            case Types.BIT :
            case Types.BOOLEAN :
                // A zero byte means null, the character '1' means TRUE, and any other byte means
                // FALSE, matching the encoders below.
                return (data[offset] == 0 ? null
                                        : (data[offset] == '1'
                                           ? Boolean.TRUE : Boolean.FALSE));

            case Types.TINYINT :
            case Types.INTEGER :
            case Types.SMALLINT :
            case 1116 :
                return ObjectUtil.valueOf(ByteUtil.readInt(data, offset,
                        length));

            case Types.BIGINT :
            case Types.DATE :
            case Types.TIME :
            case Types.TIMESTAMP :
            {
                long val = ByteUtil.readLong(data, offset, length);
                switch(sqlType){
                case Types.BIGINT:
                    return ValueFactory.newLong(val);
                case Types.DATE:
                    // Long.MIN_VALUE is the null marker written by the date, time and timestamp
                    // encoders, so it decodes back to null rather than to a date.
                    return (val == Long.MIN_VALUE) ? null : ValueFactory.newDate(val);
                case Types.TIME:
                    return (val == Long.MIN_VALUE) ? null : new Time(val);
                case Types.TIMESTAMP:
                    return (val == Long.MIN_VALUE) ? null : ValueFactory.newTimestamp(val);
                default:
                    break;
                }
                break;
            }

            case Types.LONGVARBINARY :
            case Types.VARBINARY :
                // Variable-length binaries go through copyTrimmed with a zero pad byte, while the
                // fixed binary kinds are copied whole with copyRange.
                return ArrayUtil.copyTrimmed(data, offset, length, (byte) 0);

            case Types.BINARY :
            case 1113 :
            case 1114 :
            case 1117 :
            case 1118 :
            case 1132 :
            case 1133 :
                return ArrayUtil.copyRange(data, offset, length);

            case Types.LONGVARCHAR :
            case Types.CHAR :
            case Types.VARCHAR : {
                int realLength;

                // Scans backwards past trailing zero bytes; for a 5-byte slot holding "ab"
                // followed by three zeros only 2 bytes are decoded, and an all-zero slot yields
                // null.
                for (realLength = length - 1;
                        realLength >= 0 && data[offset + realLength] == 0;
                        realLength--) {
                    ;
                }

                if (realLength < 0) {
                    return null;
                }

                return StringCodec.decode(data, offset, realLength
                                              + 1, tz);
            }

            case Types.NUMERIC :
            case Types.DECIMAL :
            case Types.FLOAT :
            case Types.REAL :
            case Types.DOUBLE :
            case 1112 :
                return ValueFactory.newDouble(ByteUtil.readLong(data, offset, length));

            default :
                break;
        }
        throw ErrorFactory.create(
            "Failed to transfer byte[] to object because data type is "
            + sqlType + ".", 139264);
    }


	/**
	 * Writes into exactly length bytes at offset; paddingChar fills the unused tail only for the
	 * byte-data and array types, while numeric and date types are encoded to the full slot length.
	 */
	public static final void objectToBytesPadded(int sqlType, Object id,
        byte[] dest,
        int offset,
        int length,
        byte paddingChar,
        String tz) throws
        SQLException {

        switch (sqlType) {

        case Types.BIT:
        case Types.BOOLEAN:
            // null gives 0, true gives '1' and false gives '0', which bytesToObject reads back as
            // null, TRUE and FALSE.
            dest[offset] = id == null ? (byte) 0
                         : (ObjectUtil.toBoolean(id, tz)) ? (byte) '1'
                         : (byte) '0';
            return;

        case Types.TINYINT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case 1116:
            ObjectUtil.encode(ObjectUtil.toInt(id, tz), dest,
                                        offset, length);
            return;

		case Types.BIGINT:
			ObjectUtil.encodeLong(ObjectUtil.toLong(id, tz), dest, offset,
					length);
			return;

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case 1132:
		case 1133:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			copyPadded(ObjectUtil.toBytes(id, tz),
						 dest, offset, length, paddingChar);
			return;

        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case 1112:
            ObjectUtil.encode(ObjectUtil.toDouble(id, tz, null),
                                        dest, offset, length);
            return;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP: {
                long val;
                // DATE keeps the dayMillis value, TIME keeps only the time of day (01:00:05 gives
                // 3605 seconds, stored as 3605000), and TIMESTAMP keeps the full millisecond time.
                if(id == null){
                    val = Long.MIN_VALUE;
                }else{
                    Date date = ObjectUtil.toDate(id, tz);
                    switch(sqlType){
                        case Types.DATE:
                            val = DateUtil.dayMillis(date);
                            break;
                        case Types.TIME:
                            val = DateUtil.secondsOfDay(date)*1000;
                            break;
                        default:
                            val = date.getTime();
                            break;
                    }
                }
			ObjectUtil.encodeLong(val,dest,offset,length);
			return;
		}

		case Types.ARRAY: {
			byte[] data;

            // array elements are joined with a zero byte
            if (id instanceof Object[]) {
                Object[] array = (Object[]) id;
                SerialBuffer buffer = new SerialBuffer(length);

                for (int i = 0; i < array.length; i++) {
                    if (i > 0) {
                        buffer.writeRawByte((byte) 0);
                    }

                    buffer.write(ObjectUtil.toBytes(array[i], tz));
                }

                data = buffer.toByteArray();
            } else {
                data = ObjectUtil.toBytes(id, tz);
            }
            copyPadded(data, dest, offset, length, paddingChar);
            return;
		}

		default:
			// Reached for any type code not listed above; ARRAY is handled here but not in
			// objectToNewBytes.
			throw ErrorFactory.create("Failed to transfer class "
                             + id.getClass().getName() + ": " + id
                             + " to byte[] because data type is "
                             + sqlType + ".", 139264);

        }
    }


	/**
	 * Allocates a new array sized by type: 1 byte for booleans, 4 for the int types, 8 for long,
	 * double and date types, and for byte-data types whatever ObjectUtil.toBytes returns,
	 * unpadded.
	 */
	public static byte[] objectToNewBytes(int sqlType, Object id,
			String timeZone) throws SQLException {

		byte[] dest = null;
		switch (sqlType) {

		case Types.BIT:
		case Types.BOOLEAN:
			dest = new byte[1];
			dest[0] = id == null ? (byte) 0
					: (ObjectUtil.toBoolean(id, timeZone)) ? (byte) '1'
							: (byte) '0';
			break;

		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case 1116:
			dest = new byte[4];
			ObjectUtil.encode(ObjectUtil.toInt(id, timeZone), dest,
					0, dest.length);
			break;

		case Types.BIGINT:
			dest = new byte[8];
			ObjectUtil.encodeLong(ObjectUtil.toLong(id, timeZone), dest, 0,
					dest.length);
			break;

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case 1132:
		case 1133:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			dest = ObjectUtil.toBytes(id, timeZone);
			break;

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
			dest = new byte[8];
			// Double types are encoded through ObjectUtil.encode into 8 bytes, the same call
			// objectToBytesPadded uses.
			ObjectUtil.encode(ObjectUtil.toDouble(id, timeZone, null),
					dest, 0, dest.length);
			break;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP: {
            long val;
            if(id == null){
                val = Long.MIN_VALUE;
            }else{
                Date date = ObjectUtil.toDate(id, timeZone);
                switch(sqlType){
                    case Types.DATE:
                        val = DateUtil.dayMillis(date);
                        break;
                    case Types.TIME:
                        val = DateUtil.secondsOfDay(date)*1000;
                        break;
                    default:
                        val = date.getTime();
                        break;
                }
            }
			// Uses the same null marker and per-type date normalization as objectToBytesPadded,
			// always in 8 bytes.
			dest = new byte[8];
			ObjectUtil.encodeLong(val,dest,0,dest.length);
			break;
		}
		default:
			throw ErrorFactory.create("Failed to transfer class "
					+ id.getClass().getName() + ": " + id
					+ " to byte[] because data type is "
					+ sqlType + ".", 139264);

		}
		return dest;
	}
	
	/**
	 * Differs from the other encoders: TINYINT is written as a byte and SMALLINT and 1116 as a
	 * short through ByteUtil, doubles as their IEEE bit pattern, byte data is always zero-padded,
	 * and JAVA_OBJECT, BLOB, CLOB and ARRAY are not accepted.
	 */
	public static final void objectToBytes(int sqlType, Object id,
			byte[] dest,
			int offset,
			int length,
			String timeZone) throws
			SQLException {
	
		switch (sqlType) {
	
		case Types.BIT:
		case Types.BOOLEAN:
			dest[offset] = id == null ? (byte) 0
					: (ObjectUtil.toBoolean(id, timeZone)) ? (byte) '1'
							: (byte) '0';
			return;
	
		case Types.TINYINT:
			ByteUtil.write(ObjectUtil.toByte(id, timeZone), dest,
					offset, length);
			return;
	
		case Types.BIGINT:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		{
            long val = 0;
            switch(sqlType){
            case Types.BIGINT:
            	val = ObjectUtil.toLong(id, timeZone);
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // All three date types store the full getTime value here, without the dayMillis or
                // time-of-day normalization the other two encoders apply.
                val = (id == null) ? Long.MIN_VALUE : ObjectUtil.toDate(id, timeZone).getTime();
                break;
            default:
                break;
            }
			ByteUtil.write(val, dest,
					offset, length);
			return;
		}

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case 1132:
		case 1133:
			copyPadded(ObjectUtil.toBytes(id, timeZone),
					dest, offset, length, (byte)0);
			return;
	
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
			ByteUtil.write(
					Double.doubleToLongBits(ObjectUtil.toDouble(id,
							timeZone, null)), dest, offset, length);
			return;

		case Types.INTEGER:
			ByteUtil.write(ObjectUtil.toInt(id, timeZone), dest,
					offset, length);
			return;

		case Types.SMALLINT:
		case 1116:
			ByteUtil.write(ObjectUtil.toShort(id, timeZone), dest,
					offset, length);
			return;

		default:
			throw ErrorFactory.create("Failed to transfer class "
					+ id.getClass().getName() + ": " + id
					+ " to byte[] because data type is "
					+ sqlType + ".", 139264);
	
		}
	}
	
    /**
     * Copies at most length bytes, truncating a longer source, and fills the rest of the slot with
     * padding; example: 3 source bytes into a 5-byte slot copy 3 and pad 2, and a null source pads
     * all 5.
     */
    private static final void copyPadded(byte[] src, byte[] dest, int destOffset,
                                   int length, byte padding) {
        int headLength = 0;

        if (src != null) {
            headLength = (src.length >= length) ? length : src.length;
            System.arraycopy(src, 0, dest, destOffset, headLength);
        }

        ArrayUtil.fill(dest, destOffset + headLength,
                       length - headLength, padding);
    }
}
