/*
 * Fixes a column's SQL type, byte length and blank fill, then converts values between Java objects
 * and that fixed-width byte form. The constructor copies a ColumnInfo, folds several types onto
 * INTEGER, DOUBLE or BLOB, sets the length, and encodes any resolved default into data, padded or
 * cut to that length. setupStorage re-types a column from a type that pickType chooses once
 * filterConvertible and adjustLength have narrowed the candidate types against sample strings.
 * blankValue, toBytes, copyPadded and isBlankValue follow one rule per type: text-like types pad
 * with spaces, and numeric types mark a blank with Byte.MIN_VALUE in the first byte. toObject
 * reads the bytes back and returns null for blanks.
 */
package com.valsalia.sql.xml;

import com.valsalia.codec.BytesCodec;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CharUtil;
import com.valsalia.global.DateFormats;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ValueFormatter;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Container to store a column's value or null.
 */
class ColumnValue extends ValueFormatter {

	public String getColumnName(){
		return columnName;
	}

	/** A column value is labelled by its column name, as ColumnInfo is. */
	public String getLabel() {
		return columnName;
	}

	/**
	 * Set from ColumnInfo in the constructor and used in every error message raised here.
	 */
	String columnName = null;
	/**
	 * Shared one-byte marker that toBytes returns for the pascalstring LOB case; the constructor
	 * checks for it by identity, not by content.
	 */
	static final byte[] emptyBytes = new byte[1];
	/**
	 * Set by toBytes whenever it encodes a LONGVARBINARY or LONGVARCHAR value, and never cleared
	 * in this class.
	 */
	boolean hasLob;

	/**
	 * True for LOB types; setupStorage clears it whenever it re-types a column to a fixed-width
	 * type.
	 */
	boolean streamed;

	int precision;
	int radix;

	/**
	 * Padded value.
	 */
	byte[] data;

	// -1 until assigned by setupStorage
	protected int maxLength=-1;

	/**
	 * The first switch fixes type and length, and the second encodes the default; the order
	 * matters because blankValue and toBytes read the type and length that the first switch sets.
	 */
	protected ColumnValue(ColumnInfo columnInfo, TableInfo table,
					   String pseudoTableCharset) throws SQLException {

		this.copyFrom(columnInfo);
		columnName = columnInfo.getColumnName();
		streamed = isLobType(getSqlType());
		switch (getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			setLength(1);
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		// Falls through on purpose: these codes are rewritten to INTEGER and then share its 4-byte
		// length.
		case 1115:
		case 1116:
			// stored as INTEGER
			setSqlType(Types.INTEGER);
		case Types.INTEGER:
			setLength(4);
			break;

		case Types.BIGINT:
			setLength(8);
			break;

		case Types.OTHER:
		// Falls through on purpose: these codes become BLOB and share the 20-byte length and
		// streamed flag of the LOB types below.
		case 1113:
		case 1114:
		case 1117:
		case 1118:
			// stored as BLOB
			setSqlType(Types.BLOB);
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			setLength(20);

			streamed = true;

			break;

		case Types.VARBINARY:
		case Types.BINARY:
		case Types.CHAR:
		case Types.VARCHAR:
			break;

		case Types.NUMERIC:
		case Types.DECIMAL:

			// Precision defaults to 10. For example, precision 8 with scale 3 gives length 9, one
			// byte for the point; scale 5 over precision 4 is clamped to 4 with length 5; scale 0
			// gives length 8.
			if (getPrecision() <= 0)
				setPrecision(10);
			if (getScale() <= 0) {
				setScale(0);
				setLength(getPrecision());
			}
			else if (getScale() > getPrecision()) {
				setScale(getPrecision());
				setLength(getPrecision() + 1); //for fraction point;
			}
			else {
				setLength(getPrecision() + 1);
			}

			// On a decimal column a String value is taken as the format pattern, not a default,
			// and is cleared so the default step below writes a blank.
			String valueFormat = null;
			if (getValue() instanceof String) {
				valueFormat = (String) getValue();
				setValue((Object) null);
			}
			applyFormat(this, getSqlType(), valueFormat, table);
			data = blankValue(this);
			break;

		case Types.FLOAT:
		case 1112:
			// stored as DOUBLE
			setSqlType(Types.DOUBLE);
		case Types.DOUBLE:
			setLength(8);
			break;

		case Types.REAL:
			setLength(4);
			break;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			applyFormat(this, getSqlType(), columnInfo.getTableName(), table);
			data = blankValue(this);
			break;

		// Any type not listed, Types.ARRAY for instance, is rejected.
		default:
			throw SQLState.SQLException(columnName +
				" has an unsupported SQL type:" +
				HashUtil.typeName(getSqlType(), false),
				139264);
		}

		if (getValue() == null) {
			data = blankValue(this);
		}
		else if (!Evaluator.hasUnresolved(getValue())) { //for default value
			data = toBytes(this, getValue(), pseudoTableCharset);
			// toBytes returns a byte[] value without copying, so the copy keeps data from sharing
			// its array with the default object.
			if (getValue() == data) {
				data = ArrayUtil.copyOf(data);
			}
			switch (getSqlType()) {
			case Types.BIT:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:

				// Text-like types are cut or space-padded to exactly getLength(); for example,
				// 'AB' in a 4-byte CHAR becomes 'AB' followed by two spaces.
				if (data.length == getLength()) {
					break;
				}
				if (data.length > getLength()) {
					data = ArrayUtil.subArray(data, 0, getLength());
				}
				else {
					byte[] temp = data;
					data = ArrayUtil.resize(data, 0, data.length, getLength());
					for (int j = temp.length; j < data.length; j++) {
						data[j] = '\u0020';
					}
				}
				break;

				//just resize the allocate
			case Types.BIGINT:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.INTEGER:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.TIMESTAMP:
				// Binary and numeric encodings are cut or resized to getLength() without any space
				// padding.
				if (data.length == getLength()) {
					break;
				}
				if (data.length > getLength()) {
					data = ArrayUtil.subArray(data, 0, getLength());
				}
				else {
					data = ArrayUtil.resize(data, 0, data.length, getLength());
				}
				break;

			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				// The shared marker is never kept as the default value.
				if (data == emptyBytes) {
					break;
				}
				// Storing data as the value makes getValue() == data, which copyFromData tests in
				// order to re-encode the default for the target type.
				setValue(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * precisionScale holds [width or precision, scale] and may be null, except for VARCHAR, which
	 * reads element 0.
	 */
	protected static final void setupStorage(ColumnValue columnValue,
											   int _columnType, int[] precisionScale,
											   TableInfo td) throws SQLException {

		switch (_columnType) {
		case Types.BIT:
		case Types.BOOLEAN:
			columnValue.streamed = false;
			columnValue.setSqlType(_columnType);
			columnValue.setLength(1);
			columnValue.data = blankValue(columnValue);
			break;
		case Types.DOUBLE:
			// a double with a usable precision and scale is stored as NUMERIC
			if (precisionScale != null && precisionScale[1] > 0 &&
				precisionScale[0] > precisionScale[1] + 1) {
				columnValue.streamed = false;
				columnValue.setSqlType(Types.NUMERIC);
				columnValue.setPrecision(precisionScale[0]);
				columnValue.setScale(precisionScale[1]);
				columnValue.setLength(precisionScale[0]);
				if (columnValue.getScale() > 0) {
					columnValue.setPrecision(columnValue.getPrecision() - 1);
				}
				columnValue.data = blankValue(columnValue);
				break;
			}
		case Types.BIGINT:
		case Types.INTEGER:
			columnValue.streamed = false;
			columnValue.setSqlType(_columnType);
			columnValue.setLength(_columnType == Types.INTEGER ? 4 : 8);
			columnValue.data = blankValue(columnValue);
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// A decimal column is reformatted only when the table defines a decimal format;
			// otherwise its type and length are kept.
			if (td.decimalFormat != null) {
				applyFormat(columnValue,_columnType,(String)null, td);
				columnValue.data = blankValue(columnValue);
			}
			break;
		case Types.VARCHAR:
			columnValue.streamed = false;
			columnValue.setSqlType(_columnType);
			columnValue.setLength(precisionScale[0]);

			columnValue.data = blankValue(columnValue);

			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			columnValue.streamed = false;
			columnValue.setSqlType(_columnType);
			applyFormat(columnValue,_columnType,(String)null, td);
			columnValue.data = blankValue(columnValue);
			break;
		default:
			break;
		}
		// maxLength takes the inferred width for every type, including those the switch leaves
		// untouched.
		if (precisionScale!=null) {
			columnValue.maxLength=precisionScale[0];
		}
	}

	/**
	 * A single candidate is returned as it is. With several, the first present in the order
	 * INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP, BIT wins, so {BIGINT, DOUBLE} gives BIGINT.
	 * An empty result, or none of these, gives -1.
	 */
	protected static int pickType(BatchResult batchResult) {
		if (batchResult.size() == 1) {
			return batchResult.get(0);
		}
		if (batchResult.contains(Types.INTEGER)) {
			return Types.INTEGER;
		}
		if (batchResult.contains(Types.BIGINT)) {
			return Types.BIGINT;
		}
		if (batchResult.contains(Types.DOUBLE)) {
			return Types.DOUBLE;
		}

		if (batchResult.contains(Types.DATE)) {
			return Types.DATE;
		}
		if (batchResult.contains(Types.TIME)) {
			return Types.TIME;
		}
		if (batchResult.contains(Types.TIMESTAMP)) {
			return Types.TIMESTAMP;
		}
		if (batchResult.contains(Types.BIT)) {
			return Types.BIT;
		}
		return -1;
	}

	/**
	 * length is [width, scale]. The width is raised to at least minChars, the candidates are
	 * filtered against s, and while DOUBLE survives the scale grows to the digits after the last
	 * '.': '12.345' with scale 1 sets scale 3. Text with no point, such as '1234' with scale 2 and
	 * width 5, widens the width to 6.
	 */
	protected static void adjustLength(BatchResult result,
									   int[] length,
									   int minChars,
									   String s,
									   String charset,TableInfo fmt) {
		if (length[0] < minChars) {
			length[0] = minChars;
		}
		ColumnValue.filterConvertible(result, s, charset, fmt);
		if (s != null &&
			result.indexOf(Types.DOUBLE) >= 0 &&
			length[1] < s.length()&&s.charAt(length[1])!='.') {
			int i=s.lastIndexOf('.');
			if(i>0){

			if (s.length() - i-1 >
				length[1]) {
					length[1] = s.length() - i-1;
				}
			}else{

			if (length[1] > 0 && length[1] + s.length() > length[0]) {
				length[0] = length[1] + s.length();
			}
			}
		}
	}

	// filter the canditate type for exclude all conflicts
	protected static void filterConvertible(BatchResult result, String s,String charset,TableInfo fmt) {
		int i;
		s = s.trim();
		// Walks from the end so that remove(i) never shifts entries not yet visited; a parser that
		// throws SQLException also drops its candidate.
		for (i = result.size() - 1; i >= 0; --i) {
			try {
				switch (result.get(i)) {
				case Types.BIT:
					ValueConverter.parseBoolean(s);
					break;
				case Types.BIGINT:
					// Integer candidates reject a '.', 'e' or 'E' outright, without parsing.
					if (s.indexOf(".") >= 0 ||
						s.indexOf("e") >= 0 ||
						s.indexOf("E") >= 0) {
						result.remove(i);
					}
					else {
						if(ValueConverter.isNumber(s,fmt.decimalSymbols)){
							ValueConverter.parseLong(s,charset);
						}else{
							result.remove(i);
						}
					}
					break;
				case Types.INTEGER:
					if (s.indexOf(".") >= 0 ||
						s.indexOf("e") >= 0 ||
						s.indexOf("E") >= 0) {
						result.remove(i);
					}
					else {
						if(ValueConverter.isNumber(s,fmt.decimalSymbols)){
							ValueConverter.parseInt(s,charset);
						}else {
							result.remove(i);
						}
					}
					break;
				case Types.DOUBLE:
					if(ValueConverter.isNumber(s,fmt.decimalSymbols)){
						ValueConverter.parseDouble(s,charset,fmt.decimalSymbols);
					}else{
						result.remove(i);
					}
					break;
				case Types.DATE: {
					SimpleDateFormat dateFormat = DateFormats.getFormat(fmt.dateFormat, fmt.locale);
					// Without a configured date format, text holding ':' or a space is not taken
					// as a date.
					if (dateFormat == null &&
						(s.indexOf(":") >= 0 || s.indexOf(" ") >= 0)) {
						result.remove(i);
					}
					else {
						ValueConverter.parseDate(s,charset,dateFormat);
					}
					break;
				}
				case Types.TIME: {
					SimpleDateFormat timeFormat = DateFormats.getFormat(fmt.timeFormat,
			fmt.locale);

					// Without a time format, text holding '-', '/' or a space is not taken as a
					// time.
					if (timeFormat == null &&
						(s.indexOf("-") >= 0 || s.indexOf("/") >= 0 ||
						 s.indexOf(" ") >= 0)) {
						result.remove(i);
					}
					else {
						ValueConverter.parseTime(s, charset,
									   timeFormat);
					}
					break;
				}
				case Types.TIMESTAMP:

					SimpleDateFormat timeStampFormat=DateFormats.getFormat(fmt.timestampFormat, fmt.locale);

						// Without a timestamp format, the text must hold both ':' and a space to
						// stay a timestamp candidate.
						if (timeStampFormat ==
							null &&
							(s.indexOf(":") < 0 ||
							 s.indexOf(" ") < 0)) {
							result.remove(i);
						}
						else {
							ValueConverter.parseTimestamp(s, charset,timeStampFormat);
						}
					break;
				default:
					break;
				}
			}
			catch (SQLException ex) {
				result.remove(i);
			}
		}
	}

	protected static final boolean isLobType(int columnType) {
		return columnType == Types.LONGVARCHAR ||
			columnType == Types.LONGVARBINARY ||
			columnType == Types.BLOB ||
			columnType == Types.CLOB ||
			columnType == Types.JAVA_OBJECT;
	}

	/**
	 Create a column's blank value.
	 @param columnValue column object definition.
	 */
	protected static final byte[] blankValue(ColumnValue columnValue) throws SQLException {
		// Text-like types are filled with spaces, numeric types set only the first byte to
		// Byte.MIN_VALUE, and binary, LOB and TIMESTAMP stay all zero; isBlankValue recognises
		// each of these patterns.
		byte[] d = new byte[columnValue.getLength()];

		switch (columnValue.getSqlType()) {
		case Types.BIT:
		case Types.CHAR:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.VARCHAR:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
			for (int i = 0; i < d.length; i++) {
				d[i] = ' ';
			}
			break;

		case Types.BIGINT:
		case Types.INTEGER:
		case Types.REAL:
		case Types.DOUBLE:
			d[0] = Byte.MIN_VALUE;
			break;

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.TIMESTAMP:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			break;

		default:
			throw SQLState.SQLException(columnValue.columnName +
				" has an unsupported SQL type:" +
				HashUtil.typeName(columnValue.getSqlType(), false),
				139264);
		}
		return d;
	}

	protected static final void encodeObject(byte[] d, int offset,
											 int length,
											 ColumnValue columnValue,
											 Object v,
											 String charset) throws
		SQLException {
		byte[] ss = ColumnValue.toBytes(columnValue, v, charset);
		copyPadded(d, offset, length, columnValue, ss, 0, ss.length);
	}

	protected static final void copyPadded(byte[] d1, int offset1, int length1,
			ColumnValue columnValue,byte[] d2, int offset2, int length2) throws
		SQLException {
		// Copies at most length1 bytes. A shorter source is padded with spaces for text-like types
		// and zeros otherwise, and a short LOB source raises an error instead.
		if (length2 >= length1) {
			System.arraycopy(d2, offset2, d1, offset1, length1);
		}else{

			System.arraycopy(d2, offset2, d1, offset1, length2);

			byte b2 = 0;
			switch (columnValue.getSqlType()) {
			case Types.BIT:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
				b2 = ' ';
				break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				throw SQLState.SQLException("Inner error for lob column",
					139264);
			default:
				break;
			}
			for (int i = length2; i < length1; i++) {
				d1[offset1 + i] = b2;
			}
		}
	}

	protected static final void copyFromData(byte[] d1, int offset1,
													  int length1, ColumnValue columnValue,
													  int columnType,
													  String cs) throws
		SQLException {
		// When the value is the data array itself, as for a LOB default, it is converted to
		// columnType and re-encoded; otherwise the prebuilt data is copied, so data must hold at
		// least length1 bytes.
		if (columnValue.getValue() != null &&
			columnValue.getValue() == columnValue.data) {

			Object o=Evaluator.convertValue(columnValue.getValue(),columnType,cs);
			encodeObject(d1, offset1, length1, columnValue, o,cs);
		}
		else {
			System.arraycopy(columnValue.data, 0, d1, offset1, length1);
		}

	}

	private static final byte[] toBytes(ColumnValue columnValue, Object v, String charset) throws SQLException {
		byte[] bytes;
		if (v == null) {
			bytes = blankValue(columnValue);
			switch (columnValue.getSqlType()) {
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.REAL:
			case Types.DOUBLE:
				bytes[0] = Byte.MIN_VALUE;
				break;
			default:
				break;
			}
		}
		else if (v instanceof byte[]) {
			// Returned as it is, not copied, which is why the constructor copies it.
			bytes = (byte[]) v;
		}
		else {
			switch (columnValue.getSqlType()) {
			case Types.BIT:
			case Types.BOOLEAN:
				bytes = new byte[1];
				if (ValueConverter.toBoolean(v)) {
					bytes[0] = 'T';
					break;
				}
				bytes[0] = 'F';
				break;
			case Types.BIGINT:
				bytes = ByteConverter.fromLong(ValueConverter.toLong(v, charset));
				break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
				columnValue.hasLob = true;
				// The text pascalstring, in any letter case, yields the shared emptyBytes marker
				// instead of encoded bytes.
				if (v instanceof String && "pascalstring".equalsIgnoreCase((String) v)) {
					bytes = emptyBytes;
					break;
				}
				bytes = ValueConverter.toBytes(v, charset);
				break;
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				bytes = ValueConverter.toBytes(v, charset);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				bytes = BytesCodec.encodeNumber(ValueConverter.toBigDecimal(v, columnValue.getScale(), charset),
						columnValue.getLength());
				// A null from encodeNumber is reported as an overflow for this column and value.
				if (bytes == null) {
					throw SQLState.SQLException("Overflow Error: Can't set " +
						columnValue.columnName + " with " + v + "!",
						139264);
				}
				break;
			case Types.INTEGER:
				bytes = ByteConverter.fromInt(ValueConverter.toInt(v, charset));
				break;
			case Types.REAL:
				// REAL is stored as the 4-byte int bit pattern of the float.
				bytes = ByteConverter.fromInt(Float.floatToIntBits(ValueConverter.toFloat(v, charset)));
				break;
			case Types.DOUBLE:
				bytes = ByteConverter.fromLong(ValueConverter.encodeDouble(
						((Number) ValueFormatter.formatValue(v, columnValue, charset)).doubleValue()));
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				bytes = ((String) ValueFormatter.formatValue(v, columnValue, charset)).getBytes();
				break;
			default:
				throw SQLState.SQLException(columnValue.columnName +
					" has an unsupported SQL type:" +
					HashUtil.typeName(columnValue.getSqlType(), false),
					139264);
			}
		}
		return bytes;
	}

	/**
	 * Direct all blank value compare: null,zero or ""
	 */
	protected static final boolean isBlankValue(byte[] b1, int b1Start, int b1Length, ColumnValue columnValue) {
		// A numeric blank needs Byte.MIN_VALUE first and zeros after it. A LOB blank checks only a
		// zero first byte. VARBINARY, BINARY and TIMESTAMP fall to the final loop, which compares
		// every byte with 0.
		int blankValue = 0;
		switch (columnValue.getSqlType()) {
		case Types.BIT:
		case Types.CHAR:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.VARCHAR:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
			blankValue = ' ';
			break;
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.REAL:
		case Types.DOUBLE:
			if (b1[b1Start] == Byte.MIN_VALUE) {
				for (int i = 1; i < b1Length; i++) {
					if (b1[b1Start + i] != blankValue) {
						return false;
					}
				}
				return true;
			}
			return false;
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			return b1[b1Start] == 0;
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.TIMESTAMP:
			break;
		default:
			return false;
		}
		for(int i=0;i<b1Length;i++){
			if(b1[b1Start+i]!=blankValue){
				return false;
			}
		}
		return true;
	}

	protected static final Object toObject(byte[] d, int offset, int length, ColumnValue columnValue,
										   int flags, String charset) throws SQLException {
		// BINARY and CHAR return their raw bytes even when blank; all other types first return
		// null for blank bytes.
		switch (columnValue.getSqlType()) {
		case Types.BINARY:
		case Types.CHAR:
			return ArrayUtil.subArray(d, offset, length);
		default:
			if (isBlankValue(d, offset, length, columnValue)) {
				return null;
			}
			switch (columnValue.getSqlType()) {
			case Types.BIT:
			case Types.BOOLEAN:
				// Only T, Y, t or y read as true; anything else reads as false.
				return d[offset] == ' ' ? null
						: d[offset] != 'T' && d[offset] != 'Y' && d[offset] != 't' && d[offset] != 'y' ? Boolean.FALSE
						: Boolean.TRUE;
			case Types.BIGINT: {
				long value = ByteConverter.toLong(d, offset, length);
				if (value == Long.MIN_VALUE) {
					return null;
				}
				return ValueConverter.box(value);
			}
			case Types.VARBINARY:
				// Trailing zero bytes, such as copyPadded's padding, are trimmed.
				return ArrayUtil.trimEnd(ArrayUtil.subArray(d, offset, length), (byte) 0);
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return ValueFormatter.parseValue(CharUtil.decode(d, offset, length, charset), columnValue, charset);
			case Types.INTEGER: {
				int value = ByteConverter.toInt(d, offset, length);
				if (value == Integer.MIN_VALUE) {
					return null;
				}
				return ValueConverter.box(value);
			}
			case Types.REAL: {
				int value = ByteConverter.toInt(d, offset, length);
				if (value == Integer.MIN_VALUE) {
					return null;
				}
				return new Float(Float.intBitsToFloat(value));
			}
			case Types.DOUBLE: {
				long value = ByteConverter.toLong(d, offset, length);
				if (value == Long.MIN_VALUE) {
					return null;
				}
				return ValueConverter.decodeDouble(value);
			}
			case Types.VARCHAR:
				// Flag bit 1 keeps VARCHAR's trailing spaces; otherwise they are trimmed.
				if ((flags & 1) != 0) {
					return ArrayUtil.subArray(d, offset, length);
				}
				return ArrayUtil.trimEnd(ArrayUtil.subArray(d, offset, length), (byte) ' ');
			default:
				throw SQLState.SQLException(columnValue.columnName +
					" has an unsupported SQL type:" +
					HashUtil.typeName(columnValue.getSqlType(), false),
					139264);
			}
		}
	}
}
