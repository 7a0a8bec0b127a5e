/*
 * Converts between Java values and fixed-length byte cells inside a shared buffer, picking the
 * layout from a java.sql.Types code or one of several extra numeric type codes. encodeValue and
 * encodeToBytes write integers, longs, dates and doubles through the ValueConverter sortable
 * encoders. decodeKey undoes those transforms in place (an optional whole-cell inversion, then a
 * sign-bit or full-byte flip) and hands the bytes to decodeValue, which reads plain big-endian
 * numbers, zero-padded strings and raw binary copies. encodeValueInto writes the plain form that
 * decodeValue reads directly. Types without a case raise an SQLException with code 139264.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.NumberFactory;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;

import java.sql.Time;
import java.sql.Types;
import java.util.Date;

public class ByteConverter {

	/**
	 * @param buffer the byte array which contains the source data
	 * @param off <code>buffer</code>'s offset in bytes
	 * @param len cell's length in bytes
	 * @exception SQLException if SQL type of column is an unknown type
	 */
	public static final Object decodeKey(int type, boolean nullFirstly,
			byte[] buffer, int off, int len, String acqID)
			throws java.sql.SQLException {

		// Inverts every byte of the cell, e.g. 0x05 becomes 0xFA, which undoes an inverted key
		// encoding; the caller's buffer is changed in place, so the same cell must not go through
		// decodeKey twice.
		if (nullFirstly) {
			for (int i = 0; i < len; i++)
				buffer[off + i] = (byte) (0xFF - buffer[off + i]);
		}

		return normalizeAndDecode(type, buffer, off, len, acqID);
	}

	// restores the sign bits flipped for sortable keys
	private static final Object normalizeAndDecode(
			int type, byte[] buffer, int off, int len, String acqID)
			throws java.sql.SQLException {
		// Types without a case here, such as strings and binaries, pass to decodeValue untouched.
		switch (type) {
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case 1116:
			// Toggles only the top bit of the first byte: 0x80 0x00 0x00 0x05 becomes 0x00 0x00
			// 0x00 0x05, and a first byte of 0x7F becomes 0xFF, so a negative value's sign bit
			// comes back.
			if ((buffer[off] & (byte) 0x80) != 0)
				buffer[off] &= 0x7F;
			else
				buffer[off] |= (byte) 0x80;
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
			// A set top bit marks a non-negative double, so only that bit is cleared; otherwise
			// every byte of the cell is inverted, giving back the bits of a negative double.
			if ((buffer[off] & (byte) 0x80) != 0)
				buffer[off] &= 0x7F;
			else {
				for (int i = 0; i < len; i++)
					buffer[off + i] ^= (byte) 0xFF;
			}
			break;
		}

		return decodeValue(type, buffer, off, len, acqID);
	}

	public static final Object decodeValue(int type,
			byte[] buffer, int off, int len, String acqID)
			throws java.sql.SQLException {
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			// A zero byte decodes to null, the byte '1' to TRUE and any other byte to FALSE,
			// matching the three values the encoders write.
			return buffer[off] == 0 ? null
					: buffer[off] == '1' ? Boolean.TRUE : Boolean.FALSE;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case 1116:
			return ValueConverter.integerObject(ByteCodec.readUnsigned(
					buffer, off, len));

		case Types.BIGINT:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// Long.MIN_VALUE is the null marker that the date, time and timestamp encoders write,
			// so only those three types map it back to null; BIGINT returns it as a number.
			long lv2 = ByteCodec.readLongBE(buffer, off, len);
			switch (type) {
			case Types.BIGINT:
				return NumberFactory.longOf(lv2);
			case Types.DATE:
				return
				lv2 == Long.MIN_VALUE ? null
				        : NumberFactory.dateOf(lv2);
			case Types.TIME:
				return
				lv2 == Long.MIN_VALUE ? null
				        : new Time(lv2);
			case Types.TIMESTAMP:
				return
				lv2 == Long.MIN_VALUE ? null
				        : NumberFactory.timestampOf(lv2);
			}
			break;

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			// Variable binaries are handed a zero byte as the stop value, while the fixed binary
			// types in the next case copy all len bytes.
			return ArrayUtil.copyUntil(buffer,off,len,(byte)0);
		case Types.BINARY:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case 1132:
		case 1133:
		case 1134:
		case Types.SQLXML:
			return ArrayUtil.copyRange(buffer,off,len);

		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			// trailing zero bytes are padding
			int off3 = (len - 1);
			// Walks back from the last byte to the last non-zero one: with len 5 and bytes
			// 'a','b',0,0,0, off3 stops at 1 and a 2-byte string is built; an all-zero or
			// zero-length cell leaves off3 at -1 and yields null.
			for (; off3 >= 0; off3--)
				if (buffer[off + off3] != 0)
					break;
			if (off3 < 0)
				return null;
			return StringUtil.newString(
					buffer, off, off3 + 1, acqID);

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:

			// The eight bytes are read as the raw IEEE bits of a double, so every numeric type
			// here comes back as a double value.
			return NumberFactory.doubleOfBits(ByteCodec.readLongBE(
					buffer, off, len));
		}

		// Any type code without a case ends here, including JAVA_OBJECT, BLOB, CLOB and ARRAY,
		// which the encoders accept.
		throw SqlErrors.createSqlException(
				"Failed to transfer byte[] to object because data type is "
						+ type + ".", 139264);
	}

	public static final void encodeValue(int type,
			Object obj, byte[] buffer, int off, int len, byte filler,
			String acqID) throws java.sql.SQLException {
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			// Null is stored as a zero byte, which decodeValue turns back into null rather than
			// FALSE.
			buffer[off] = obj == null ? 0
					: ValueConverter.toBoolean(obj, acqID) ? (byte) '1' : (byte) '0';
			return;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case 1116:
			// All four small integer types share the int encoder and fill len bytes of the cell.
			ValueConverter.encodeIntSortable(ValueConverter
					.toInt(obj, acqID), buffer, off, len);
			return;
		case Types.BIGINT:
			ValueConverter.encodeLongSortable(ValueConverter
					.toLong(obj, acqID), buffer, off, len);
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
		case 1134:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
		case Types.SQLXML:
			// Text and binary values are cut to len bytes or padded with filler; decodeValue
			// strips only zero bytes from strings, so another filler stays in the decoded text.
			copyPadded(ValueConverter.toBytes(obj, acqID), buffer, off, len, filler);
			return;
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
			// The double is written over len bytes by encodeDouble; the conversion receives null
			// as its third argument.
			double double1 = ValueConverter
					.toDoubleWithFallbacks(obj,
							acqID, null);
			ValueConverter.encodeDouble(double1,
					buffer, off, len);
			return;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			{
				long sql1;
				// DATE keeps what dateToMillis returns, TIME keeps only seconds of the day scaled
				// to milliseconds (3630 seconds gives 3630000), and TIMESTAMP keeps the full epoch
				// milliseconds.
				if (obj == null) {
					// Long.MIN_VALUE marks null
					sql1 = Long.MIN_VALUE;
				} else {
					Date date = ValueConverter.toUtilDate(obj, acqID);
					switch (type) {
					case Types.DATE:
						sql1 = DateUtils.dateToMillis(date);
						break;
					case Types.TIME:
						sql1 = DateUtils.secondsOfDay(date) * 1000;
						break;
					default:
						sql1 = date.getTime();
						break;
					}
				}
				ValueConverter.encodeLongSortable(sql1,
						buffer, off, len);
				return;
			}
		case Types.ARRAY:
			{
				byte[] bytes;
				// An Object[] is joined with one zero byte between elements and none at the ends:
				// elements converting to "ab" and "c" become 'a','b',0,'c' before padding to len.
				if (obj instanceof Object[]) {

					Object[] objs = (Object[]) obj;

					// elements are separated by a zero byte
					ByteBuilder stream = new ByteBuilder(
							len);
					for (int i = 0; i < objs.length; i++) {
						if (i > 0)
							stream.writeRawByte((byte) 0);
						stream.write(ValueConverter
								.toBytes(objs[i],
										acqID));
					}
					bytes = stream.toByteArray();
				} else {
					bytes = ValueConverter.toBytes(obj,
							acqID);
				}
				copyPadded(bytes, buffer, off, len, filler);
				return;
			}
		}

		// Unknown types fail with the value's class and text in the message, or "null" when no
		// value was given.
		throw SqlErrors.createSqlException(
				new StringBuffer()
						.append(
								"Failed to transfer class ")
						.append(obj == null ? "null" : obj.getClass().getName())
						.append(": ").append(obj)
						.append(
								" to byte[] because data type is ")
						.append(type).append(".")
						.toString(),
				139264);
	}

	/**
	 * Converts a value to a new byte array.
	 * 
	 * @see #decodeValue
	 */
	public static byte[] encodeToBytes(int type,
			Object obj, String acqID)
			throws java.sql.SQLException {
		// Returns a new array whose size follows the type: 1 byte for booleans, 4 for small
		// integers, 8 for BIGINT, doubles and dates, and the converted length for text and
		// binaries.
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			byte[] buffer = new byte[1];
			buffer[0] = obj == null ? 0
			        : ValueConverter.toBoolean(obj, acqID) ? (byte) '1' : (byte) '0';
			return buffer;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case 1116:
			buffer = new byte[4];
			ValueConverter.encodeIntSortable(ValueConverter
					.toInt(obj, acqID), buffer, 0,
					buffer.length);
			return buffer;
		case Types.BIGINT:
			buffer = new byte[8];
			ValueConverter.encodeLongSortable(ValueConverter
					.toLong(obj, acqID), buffer, 0,
					buffer.length);
			return buffer;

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
		case 1134:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
		case Types.SQLXML:
			// These bytes are returned as produced, with no padding or truncation.
			return ValueConverter
					.toBytes(obj, acqID);

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
			double double1 = ValueConverter
					.toDoubleWithFallbacks(obj,
							acqID, null);
			buffer = new byte[8];
			ValueConverter.encodeDouble(double1, buffer,
					0, buffer.length);
			return buffer;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			{
				long sql1;
				if (obj == null) {
					// Long.MIN_VALUE marks null
					sql1 = Long.MIN_VALUE;
				} else {
					Date date = ValueConverter.toUtilDate(obj, acqID);
					switch (type) {
					case Types.DATE:
						sql1 = DateUtils.dateToMillis(date);
						break;
					case Types.TIME:
						sql1 = DateUtils.secondsOfDay(date) * 1000;
						break;
					default:
						sql1 = date.getTime();
						break;
					}
				}

				buffer = new byte[8];
				ValueConverter.encodeLongSortable(sql1,
						buffer, 0, buffer.length);
				return buffer;
			}
		}

		// ARRAY has no case here, unlike encodeValue, so it reaches this exception.
		throw SqlErrors.createSqlException(
				new StringBuffer()
						.append(
								"Failed to transfer class ")
						.append(obj == null ? "null" : obj.getClass().getName())
						.append(": ").append(obj)
						.append(
								" to byte[] because data type is ")
						.append(type).append(".")
						.toString(),
				139264);
	}
	
	public static final void encodeValueInto(int type,
			Object value, byte[] buffer, int off, int len, String acqID)
	throws java.sql.SQLException {
		// Writes plain big-endian values, not the sortable forms, so the result can be read by
		// decodeValue without going through decodeKey.
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			buffer[off] = value == null ? 0 : ValueConverter.toBoolean(value, acqID) ? (byte) '1' : (byte) '0';
			break;

		case Types.TINYINT:
			// TINYINT is converted through toByte before being written as an int over len bytes.
			ByteCodec.writeIntBE(ValueConverter.toByte(value, acqID), buffer, off, len);
			break;

		case Types.BIGINT:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		{
			long l = 0;
			switch (type) {
			case Types.BIGINT:
				l = ValueConverter.toLong(value, acqID);
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// All three date types store getTime() as it stands, without the day or
				// time-of-day reduction used by encodeValue; null becomes Long.MIN_VALUE.
				l = value == null ? Long.MIN_VALUE : 
						ValueConverter.toUtilDate(value, acqID).getTime();
				break;
			}
			
			ByteCodec.writeLongBE(l, buffer, off, len);
		}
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
		case 1134:
		case Types.SQLXML:
		{
			byte[] bytes = ValueConverter.toBytes(value, acqID);
			copyPadded(bytes, buffer, off, len, (byte) 0);
		}
		break;

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
		{
			double double1 = ValueConverter.toDoubleWithFallbacks(value,
							acqID, null);
			// The raw IEEE bits are written unchanged, which is what doubleOfBits reads back in
			// decodeValue.
			long l1 = Double.doubleToLongBits(double1);
			ByteCodec.writeLongBE(l1, buffer, off, len);
		}
		break;

		case Types.INTEGER:
			ByteCodec.writeIntBE(ValueConverter.toInt(value, acqID), buffer, off, len);
			break;			

		case Types.SMALLINT:
		case 1116:
			ByteCodec.writeIntBE(ValueConverter.toShort(value, acqID), buffer, off, len);
			break;

		default:

			throw SqlErrors.createSqlException(
					new StringBuffer()
							.append("Failed to transfer class ")
							.append(value == null ? "null" : value.getClass().getName())
							.append(": ").append(value)
							.append(" to byte[] because data type is ")
							.append(type).append(".").toString(),
					139264);
		}		
	}

	/**
	 * Copies bytes into the buffer and pads the rest of the cell with filler.
	 */
	private static final void copyPadded(byte[] bytes,
			byte[] buffer, int off, int len, byte filler) {
		// copy original data
		int one = 0;
		// At most len bytes are copied and the rest is filled: with len 6 and 4 input bytes, 4 are
		// copied and 2 filled; a null array fills the whole cell.
		if (bytes != null) {
			one = (bytes.length >= len) ? len : bytes.length;
			System.arraycopy(bytes, 0, buffer, off, one);
		}
	
		// pad the remainder
		ArrayUtil
				.fill(buffer, off + one, len - one, filler);
	}
	
}
