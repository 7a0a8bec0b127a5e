/*
 * Describes one column of a fixed-width row and converts its values to and from the bytes of that
 * column's field. The constructor copies attributes from a ColumnSpec, normalizes the SQL type
 * code, length, precision and scale, and precomputes the default bytes. Writers use toBytes,
 * copyBytes and writeSourceValue to fill a row buffer at a given offset and length, and readers
 * use isNullBytes and toObject to decode it. Nulls are special byte patterns rather than flags: an
 * all-space field for text-like codes, a -128 lead byte for numeric codes, and a zero lead byte
 * for the long codes. detectType and validateValues narrow a set of candidate type codes for a
 * text value, and configure can then retype an existing column.
 */
package com.valsalia.sql.text;

import com.valsalia.buffer.ByteUtil;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ColumnSource;
import com.valsalia.global.ExpressionCodec;
import com.valsalia.global.ObjectConverter;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.common.IdentifierAttributes;

import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

class ColumnInfo extends IdentifierAttributes {
	String columnName = null;
	/**
	 * Shared one-byte sentinel that is compared by identity; toBytes returns it for the
	 * "pascalstring" default of codes -4 and -1, and the constructor then leaves value unchanged.
	 */
	static final byte[] PASCAL_MARKER = new byte[1];
	/**
	 * Set by toBytes whenever a -4 or -1 column converts a non-byte[] value, including the
	 * "pascalstring" marker.
	 */
	boolean pascalString;
	boolean lobType;
	int precision;
	int scale;
	/**
	 * The default value from the spec, which may be an expression; for long codes it is replaced
	 * by data itself so that writeSourceValue re-evaluates it.
	 */
	Object value;
	/**
	 * Default field bytes, already fitted to getLength(); left null when the default is an
	 * expression.
	 */
	byte[] data;
	/**
	 * Only set for codes 91, 92 and 93; toBytes formats through it, and toObject parses through it
	 * when parsePosition is non-null.
	 */
	private SimpleDateFormat dateFormat;
	private ParsePosition parsePosition;
	int position = -1;
	/** The column's place in the row, the byte offset of its field, and its longest value (-1: not yet known). */
	int index;
	int offset;
	int maxLength = -1;

	public String getColumnName() {
		return columnName;
	}

	protected ColumnInfo(ColumnSpec spec, String encoding)
			throws SQLException {
		// Attributes are copied before the switch because getSqlType() drives every branch below.
		copyAttributes(spec);
		columnName = spec.name;
		lobType = isLobType(getSqlType());
		switch (getSqlType()) {
		case 2: // '\002'
		case 3: // '\003'
			// Precision is repaired from length or scale. Example: precision 0 and length 0 give
			// 10; precision 5, scale 12 and length 8 give scale+1 = 13.
			if (spec.getPrecision() <= 0) {
				if (spec.getLength() <= 0) {
					spec.setPrecision(10);
				} else {
					spec.setPrecision(spec.getLength());
				}
			} else if (spec.getPrecision() <= spec.getScale()) {
				if (spec.getLength() <= spec.getScale())
					spec.setPrecision(spec.getScale() + 1);
				else {
					spec.setPrecision(spec.getLength());
				}
			}

			// Keeps scale below precision, so precision 0, length 0 and scale 10 end with
			// precision 10 and scale 9.
			if (spec.getScale() >= spec.getPrecision()) {
				spec.setScale(spec.getPrecision() - 1);
			}
			spec.setLength(spec.getPrecision());
			// Copies again so the spec changes made above reach this column's own attributes.
			copyAttributes(spec);
			break;
		case -7: // '\ufff9'
		case 16: // '\020'
			setLength(1);
			break;
		case -4: // '\uFFFC'
		case -1: // '\uffff'
		case 2005: // '\u07D5'
		case 2004: // '\u07D4'
		case 2000: // '\u07D0'
			setLength(20);
			lobType = true;
			break;
		case -5: // '\uFFFB'
			setLength(8);
			break;
		case 6: // '\006'
			// Code 6 is rewritten to 8 in both the spec and the column, then falls through to take
			// 8's eight-byte length.
			spec.setSqlType(8);
			setSqlType(8);
		case 8: // '\b'
			setLength(8);
			break;
		case 4: // '\004'
			setLength(4);
			break;
		case 7: // '\007'
			setLength(4);
			break;
		case -3: // '\uFFFD'
		case -2: // '\uFFFE'
		case 1: // '\001'
		case 12: // '\f'
			break;
		case 91: // '['
		case 92: // '\\'
		case 93: // ']'
			String str = spec.formatPattern;
			if (str == null) {
				switch (getSqlType()) {
				case 91: // '['
					str = "yyyy-MM-dd";
					break;
				case 92: // '\\'
					str = "HH:mm:ss";
					break;
				default:
					str = "yyyy-MM-dd HH:mm:ss";
				}
			}
			// The field width is the pattern's byte length: 10 for the date pattern, 8 for the
			// time pattern and 19 for the combined one, matching the formatted output of those
			// default patterns.
			setLength(str.getBytes().length);
			try {
				dateFormat = new SimpleDateFormat(str, Locale.US);
			} catch (IllegalArgumentException e) {
				throw SQLState.SQLException(null, e, 270337);
			}
			parsePosition = new ParsePosition(0);
			break;
		default:
			throw SQLState.SQLException(columnName + " has an unsupported SQL "
					+ "type.", 139264);
		}

		// A null default gets the type's null pattern; an expression default returns early with
		// data still null, so each write evaluates it.
		value = spec.defaultValue;
		if (value == null)
			data = defaultBytes(this);
		else {
			if (ExpressionUtil.isExpression(value))
				return;
			data = toBytes(this, value, encoding);
			// toBytes hands a byte[] value back unchanged, so the copy keeps data a distinct
			// array; otherwise writeSourceValue would see value == data and evaluate it instead of
			// copying.
			if (value == data) {
				data = ArrayUtil.copyOf(data);
			}
			int i, j;
			switch (getSqlType()) {
			case -7: // '\ufff9'
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 12: // '\f'
			case 16: // '\020'
			case 91: // '['
			case 92: // '\\'
				// Text-like codes are cut or space-padded to exactly getLength() bytes, keeping
				// the all-space null test in isNullBytes consistent.
				if (data.length == getLength())
					break;
				if (data.length > getLength()) {
					// 截断多出的数据
					data = ArrayUtil.copyRange(data, 0, getLength());
					break;
				}
				i = data.length;
				// 扩容
				data = (byte[]) ArrayUtil.grow(data, 0, data.length, getLength());
				// 填充空格(0x20)
				for (j = i; j < data.length; j++){
					data[j] = 32;
				}
				break;
			case -3: // '\uFFFD'
			case -2: // '\uFFFE'
			case -5: // '\uFFFB'
			case 4: // '\004'
			case 7: // '\007'
			case 8: // '\b'
			case 93: // ']'
				// Binary, numeric and timestamp fields are cut or grown to the field length
				// without a space fill.
				if (data.length == getLength())
					break;
				else if (data.length > getLength()) {
					// 截断多余数据
					data = ArrayUtil.copyRange(data, 0, getLength());
					break;
				}
				// 扩容对应的字节数
				data = (byte[]) ArrayUtil.grow(data, 0, data.length,
						getLength());
				break;
			case -4: // '\uFFFC'
			case -1: // '\uffff'
			case 2000: // '\u07D0'
			case 2004: // '\u07D4'
			case 2005: // '\u07D5'
				// For long codes the default is kept in value as the bytes themselves, except for
				// the shared marker, which leaves value as the original string.
				if (data == PASCAL_MARKER) {
					break;
				}
				value = data;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Retypes an existing column to code 4, 8, -5, 91, 92 or 93 and resets its default bytes; any
	 * other code leaves the column unchanged.
	 */
	protected final static void configure(ColumnInfo columnInfo, int sqlType)
			throws SQLException {
		switch (sqlType) {
		case 4:
		case 8:
		case -5:
			columnInfo.lobType = false;
			columnInfo.setSqlType(sqlType);
			columnInfo.setLength(sqlType == 4 ? 4 : 8);
			columnInfo.data = defaultBytes(columnInfo);
			break;
		case 91:
		case 92:
		case 93:
			columnInfo.lobType = false;
			columnInfo.setSqlType(sqlType);
			String str;
			switch (sqlType) {
			case 91:
				str = "yyyy-MM-dd";
				break;
			case 92:
				str = "HH:mm:ss";
				break;
			default:
				str = "yyyy-MM-dd HH:mm:ss";
			}

			columnInfo.setLength(str.getBytes().length);
			try {
				columnInfo.dateFormat = new SimpleDateFormat(str, Locale.US);
			} catch (IllegalArgumentException e) {
				throw SQLState.SQLException(null, e, 270337);
			}
			// A null parsePosition makes toObject read these fields through
			// ObjectConverter.parseTemporal instead of dateFormat.
			columnInfo.parsePosition = null;
			columnInfo.data = defaultBytes(columnInfo);
			break;
		}
	}

	/**
	 * Picks one code from the surviving candidates: a single candidate is returned as is,
	 * otherwise 4, -5, 8, 91, 92, 93 in that order, and -1 when none of these remains.
	 */
	protected static int detectType(ColumnSource types) {
		if (types.size() == 1)
			return types.getType(0);
		if (types.contains(4))
			return 4;
		if (types.contains(-5))
			return -5;
		if (types.contains(8))
			return 8;
		if (types.contains(91))
			return 91;
		if (types.contains(92))
			return 92;
		if (types.contains(93)) {
			return 93;
		}
		return -1;
	}

	/**
	 * Removes every candidate code that the trimmed text cannot parse as. Example: "3.5" removes 4
	 * and -5 because of the dot, keeps 8 if parseDouble succeeds, and detectType then returns 8.
	 */
	protected static void validateValues(ColumnSource types, String text, String encoding) {
		text = text.trim();
		int j = types.size() - 1;
		// Walks backwards so that removing index i never shifts an entry that is still to be
		// checked.
		for (int i = j; i >= 0; i--) {
			try {
				switch (types.getType(i)) {
				case 4: // '\004'
					// Text with a decimal point or exponent is dropped as an integer candidate
					// without being parsed.
					if ((text.indexOf(".") < 0) && (text.indexOf("e") < 0) && (text.indexOf("E") < 0))
						ObjectConverter.parseInt(text, encoding);
					else {
						types.remove(i);
					}
					break;
				case -5: // '\uFFFB'
					if ((text.indexOf(".") < 0) && (text.indexOf("e") < 0) && (text.indexOf("E") < 0))
						ObjectConverter.parseLong(text, encoding);
					else {
						types.remove(i);
					}
					break;
				case 8: // '\b'
					ObjectConverter.parseDouble(text, encoding);
					break;
				case 91: // '['
					// A colon or space rules out a plain date; a dash, slash or space rules out a
					// plain time.
					if ((text.indexOf(":") < 0) && (text.indexOf(" ") < 0))
						ObjectConverter.parseDate(text, encoding);
					else {
						types.remove(i);
					}
					break;
				case 92: // '\\'
					if ((text.indexOf("-") < 0) && (text.indexOf("/") < 0) && (text.indexOf(" ") < 0))
						ObjectConverter.parseTime(text, encoding);
					else {
						types.remove(i);
					}
					break;
				case 93: // ']'
					ObjectConverter.parseTimestamp(text, encoding);
					break;
				// Codes not listed here stay in the candidate set untouched.
				default:
				}
			} catch (SQLException e) {
				types.remove(i);
			}
		}
	}

	protected final static boolean isLobType(int sqlType) {
		return (sqlType == -1) || (sqlType == -4) || (sqlType == 2004) || (sqlType == 2005) || (sqlType == 2000);
	}

	/**
	 * Returns a fresh array of getLength() bytes holding the null pattern, which is the pattern
	 * isNullBytes recognizes for text-like and numeric codes.
	 */
	protected final static byte[] defaultBytes(ColumnInfo columnInfo)
			throws SQLException {
		int i = columnInfo.getLength();
		byte[] bytes = new byte[i];
		switch (columnInfo.getSqlType()) {
		case 16: // '\020'
		case 91: // '['
		case 92: // '\\'
		case -7: // '\ufff9'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 12: // '\f'
			for (int j = 0; j < bytes.length; j++)
				bytes[j] = 32; // ' '
			break;
		case -3: // '\uFFFD'
		case -2: // '\uFFFE'
		case 93: // ']'
			break;
		case -5: // '\uFFFB'
		case 4: // '\004'
		case 7: // '\007'
		case 8: // '\b'
			// A -128 lead byte with zeros after it is the null marker for numeric codes.
			bytes[0] = -128;
			break;
		case -4: // '\uFFFC'
		case -1: // '\uFFFF'
		case 2000: // '\u07D0'
		case 2004: // '\u07D4'
		case 2005: // '\u07D5'
			break;
		default:
			throw SQLState.SQLException(columnInfo.columnName
					+ " has an unsupported SQL type.",
					139264);
		}
		return bytes;
	}

	protected final static void writeValue(byte[] buffer, int offset, int length, ColumnInfo columnInfo, Object value, String encoding)
			throws SQLException {
		byte[] bytes = toBytes(columnInfo, value, encoding);
		copyBytes(buffer, offset, length, columnInfo, bytes, 0, bytes.length);
	}

	/**
	 * Fills exactly length bytes at offset: a longer source is truncated, and a shorter one is
	 * padded with spaces for text-like codes and with zero bytes for others.
	 */
	protected final static void copyBytes(
			byte[] buffer,
			int offset,
			int length,
			ColumnInfo columnInfo,
			byte[] source,
			int srcOffset,
			int srcLength) throws SQLException {
		if (srcLength >= length) {
			System.arraycopy(source, srcOffset, buffer,
					offset, length);
		} else {
			System.arraycopy(source, srcOffset, buffer,
					offset, srcLength);
			int j = 0;
			switch (columnInfo.getSqlType()) {
			case 16: // '\020'
			case 91: // '['
			case 92: // '\\'
			case -7: // '\ufff9'
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 12: // '\f'
				j = 32; // ' '
				break;
			case -4: // '\uFFFC'
			case -1: // '\uFFFF'
			case 2000: // '\u07D0'
			case 2004: // '\u07D4'
			case 2005: // '\u07D5'
				// Long codes cannot be padded, so a source shorter than the field fails here.
				throw SQLState.SQLException("Inner error for lob column",
						139264);
			default:
			}
			for (int i = srcLength; i < length; i++)
				buffer[(offset + i)] = (byte) j;
		}
	}

	protected final static void writeSourceValue(byte[] buffer,
			int offset, int length, ColumnInfo columnInfo, int context,
			String encoding) throws SQLException {
		// Stored bytes are copied directly unless data is null (an expression default) or value
		// and data are the same array, in which case value is evaluated and written.
		if ((columnInfo.data != null)
				&& ((columnInfo.value == null) || (columnInfo.value != columnInfo.data)))
			System.arraycopy(columnInfo.data, 0, buffer, offset,
					length);
		else
			writeValue(buffer, offset, length, columnInfo,
					ExpressionUtil.evaluate(columnInfo.value, context, encoding),
					encoding);
	}

	/**
	 * Converts a value into field bytes by SQL code; the result may be shorter or longer than the
	 * field, and callers fit it with copyBytes or the constructor's trim and pad.
	 */
	private final static byte[] toBytes(ColumnInfo columnInfo,
			Object value, String encoding) throws SQLException {
		byte[] bytes = null;
		if (value == null) {
			bytes = defaultBytes(columnInfo);
			switch (columnInfo.getSqlType()) {
			case -5: // '\uFFFB'
			case 4: // '\004'
			case 7: // '\007'
			case 8: // '\b'
				bytes[0] = -128;
				break;
			default:
				break;
			}
		} else if ((value instanceof byte[]))
			bytes = (byte[]) value;
		else
			switch (columnInfo.getSqlType()) {
			case 2: // '\002'
			case 3: // '\003'
				bytes = ByteUtil
						.toFixedBytes(ObjectConverter.toDecimal(value, columnInfo.getScale(), encoding),
								columnInfo.getLength());
				// A null from toFixedBytes means the decimal does not fit in getLength() bytes,
				// which is reported as an overflow.
				if (bytes == null)
					throw SQLState.SQLException("Overflow Error: Can't set "
							+ columnInfo.columnName + " with " + value
							+ "!", 139264);
				break;
			case -7: // '\uFFF9'
			case 16: // '\020'
				bytes = new byte[1];
				// Booleans are stored as a single byte: 84 ('T') for true and 70 ('F') for false.
				if (ObjectConverter.toBoolean(value))
					bytes[0] = 84;
				else
					bytes[0] = 70;
				break;
			case -5: // '\uFFFB'
				bytes = ByteConverter.toBytes(ObjectConverter.toLong(value, encoding));
				break;
			case -3: // '\uFFFD'
			case -2: // '\uFFFE'
			case 1: // '\001'
			case 12: // '\f'
				bytes = ObjectConverter.toByteArray(value, encoding);
				break;
			case 4: // '\004'
				bytes = ByteConverter
						.toBytes(ObjectConverter.toInt(value, encoding));
				break;
			case 8: // '\b'
				bytes = ByteConverter.toBytes(Double.doubleToLongBits(ObjectConverter.toDouble(value, encoding)));
				break;
			case 7: // '\007'
				bytes = ByteConverter.toBytes(Float.floatToIntBits(ObjectConverter.toFloat(value, encoding)));
				break;
			case 91: // '['
				bytes = columnInfo.dateFormat
						.format(ObjectConverter.toDate(value, encoding))
						.getBytes();
				break;
			case 92: // '\\'
				bytes = columnInfo.dateFormat
						.format(ObjectConverter.toTime(value, encoding))
						.getBytes();
				break;
			case 93: // ']'
				bytes = columnInfo.dateFormat
						.format(ObjectConverter.toTimestamp(value, encoding))
						.getBytes();
				break;
			case -4: // '\uFFFC'
			case -1: // '\uFFFF'
				columnInfo.pascalString = true;
				// The string "pascalstring", in any letter case, maps to the shared marker instead
				// of its own bytes; other long codes (2000, 2004, 2005) with a non-byte[] value
				// fall to the unsupported-type error.
				if (((value instanceof String))
						&& ("pascalstring"
								.equalsIgnoreCase((String) value))) {
					bytes = PASCAL_MARKER;
				} else {
					bytes = ObjectConverter.toByteArray(value, encoding);
				}
				break;
			default:
				throw SQLState.SQLException(columnInfo.columnName
						+ " has an unsupported SQL type.",
						139264);
			}

		return bytes;
	}

	/**
	 * Checks whether a field holds its code's null pattern: all spaces for text-like codes, a -128
	 * lead byte followed by zeros for numeric codes, a zero lead byte for long codes, and all
	 * zeros for -3, -2 and 93; other codes are never null.
	 */
	protected final static boolean isNullBytes(byte[] buffer,
			int offset, int length, ColumnInfo columnInfo) {
		byte b = 0;
		switch (columnInfo.getSqlType()) {
		case 16: // '\020'
		case 91: // '['
		case 92: // '\\'
		case -7: // '\uFFF9'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 12: // '\f'
			b = 32; // ' '
			break;
		case -5: // '\uFFFB'
		case 4: // '\004'
		case 7: // '\007'
		case 8: // '\b'
			if (buffer[offset] == -128) {
				for (int i = 1; i < length; i++) {
					if (buffer[(offset + i)] != b)
						return false;
				}
				return true;
			}
			return false;
		case -4: // '\uFFFC'
		case -1: // '\uFFFF'
		case 2000: // '\u07D0'
		case 2004: // '\u07D4'
		case 2005: // '\u07D5'
			return buffer[offset] == 0;
		case -3: // '\uFFFD'
		case -2: // '\uFFFE'
		case 93: // ']'
			break;
		default:
			return false;
		}
		for (int l = 0; l < length; l++)
			if (buffer[(offset + l)] != b)
				return false;
		return true;
	}

	protected final static Object toObject(byte[] buffer,
			int offset, int length, ColumnInfo columnInfo, int flags,
			String encoding) throws SQLException {
		switch (columnInfo.getSqlType()) {
		case -2: // '\uFFFE'
		case 1: // '\001'
			// Codes -2 and 1 are returned as raw copies without any null test, so a blank field
			// comes back as spaces or zeros rather than null.
			return ArrayUtil.copyRange(buffer, offset, length);
		default:
			if (isNullBytes(buffer, offset, length, columnInfo))
				return null;
			switch (columnInfo.getSqlType()) {
			case 2: // '\002'
			case 3: // '\003'
				return ObjectConverter.toDecimal(
						ExpressionCodec.decode(buffer, offset, length,
								encoding),
						columnInfo.getScale(), encoding);
			case 4: // '\004'
				int i = ByteConverter.readInt(buffer, offset, length);
				// The minimum int or long is also read as null, alongside the isNullBytes check.
				if (i == -2147483648)
					return null;
				return ObjectConverter.integerOf(i);
			case 8: // '\b'
				long l1 = ByteConverter.readLong(buffer, offset, length);
				if (l1 == -9223372036854775808L)
					return null;
				return ObjectConverter.doubleFromBits(l1);
			case -5: // '\uFFFB'
			    long l2 = ByteConverter.readLong(buffer, offset, length);
				if (l2 == -9223372036854775808L)
					return null;
				return ObjectConverter.longOf(l2);
			case -3: // '\uFFFD'
				// Trailing zero bytes are removed from -3 values, undoing the zero padding.
				return ByteUtil.trimTrailing(buffer, offset, length,
						(byte) 0);
			case -7: // '\uFFF9'
			case 16: // '\020'
				if (buffer[offset] == 32)
					return null;
				// True when the byte is 84, 89, 116 or 121 ('T', 'Y', 't' or 'y'); any other
				// non-space byte reads as false.
				return ExpressionUtil.booleanOf((buffer[offset] == 84)
						|| (buffer[offset] == 89)
						|| (buffer[offset] == 116)
						|| (buffer[offset] == 121));
			case 7: // '\007'
				int j = ByteConverter.readInt(buffer, offset, length);
				if (j == -2147483648)
					return null;
				return new Float(Float.intBitsToFloat(j));
			case 91: // '['
			case 92: // '\\'
			case 93: // ']'
				if (columnInfo.parsePosition == null)
					return ObjectConverter.parseTemporal(ExpressionCodec.decode(buffer,
							offset, length, encoding), encoding);

				// The shared ParsePosition is advanced by each parse, so it must be reset to 0
				// first; when parsing fails, this parse returns null instead of throwing.
				columnInfo.parsePosition.setIndex(0);
				return columnInfo.dateFormat.parse(
						ExpressionCodec.decode(buffer, offset, length,
								encoding), columnInfo.parsePosition);
			case 12: // '\f'
				// Bit 0 of flags keeps the trailing space padding of code 12 fields; without it
				// the padding is trimmed.
				if ((flags & 0x1) != 0) {
					return ArrayUtil.copyRange(buffer,
							offset, length);
				}
				return ByteUtil.trimTrailing(buffer, offset,
						length, (byte) 32);
			}
			// Reached by long codes whose fields are not null and by any code without a branch
			// above.
			throw SQLState.SQLException(
					columnInfo.columnName + " has an unsupported SQL type.",
					139264);
		}
	}
}
