package com.valsalia.sql.text;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.codec.ArrayShifter;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.FormattedColumn;
import com.valsalia.sql.FormatSettings;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.SqlTypes;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Column of a text table: SQL type, sizes and the encoded default value.
 */
class DbColumn extends FormattedColumn {
	String columnName = null;
	/**
	 * Only the identity of this array matters; its content is never written as data.
	 */
	static final byte[] marker = new byte[1]; // Special instance marks memo as pascal string

	boolean lobValueSet;
	boolean lobType;
	int precision;
	int scale;

	byte[] value;
	protected int sizeHint = -1;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String v) throws SQLException {
		columnName = v;
	}

	protected DbColumn(ColumnInfo colInfo, ColumnMeta mt, String tzID) throws SQLException {
		// a numeric column without precision is stored as double
		if ((colInfo.getSqlType() == Types.NUMERIC || colInfo.getSqlType() == Types.DECIMAL) && colInfo.getPrecision() <= 0)
			colInfo.setSqlType(Types.DOUBLE);

		copyFrom(colInfo);
		columnName = colInfo.getColumnName();
		lobType = isLobType(getSqlType());

		switch (getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			setSize(1);
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		// These codes, like TINYINT and SMALLINT, are stored as INTEGER. They fall through into
		// the INTEGER case and get a 4-byte field.
		case 1115:
		case 1116:
			setSqlType(Types.INTEGER);
		case Types.INTEGER:
			setSize(4);
			break;
		case Types.BIGINT:
			setSize(8);
			break;
		case Types.OTHER:
		case 1113:
		case 1114:
		case 1117:
			// These codes become BLOB and fall through, so every lob kind gets a 20-byte field and
			// lobType set to true.
			setSqlType(Types.BLOB);
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			setSize(20);
			lobType = true;
			break;
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.CHAR:
		case Types.VARCHAR:
			break;
		case Types.NUMERIC:
		case Types.DECIMAL: {
			// A column with no pattern and a negative scale keeps its size and gets no format or
			// default here. Precision is above zero at this point, since NUMERIC and DECIMAL
			// without precision were already turned into DOUBLE.
			if (mt.decimalFormat == null && getScale() < 0)
				break;
			// With a pattern, precision 5 and scale 0 give size 6, and precision 5 and scale 2
			// give size 7.
			if (getScale() <= 0) {
				setScale(0);
				if (mt.decimalFormat != null)
					setSize(getPrecision() + 1); // room for the sign
			} else {
				if (getScale() > getPrecision())
					setScale(getPrecision());
				if (mt.decimalFormat != null)
					setSize(getPrecision() + 2); // room for the sign and the decimal point
			}
			String defVal = null;
			// A String default is taken out so it goes to setupFormat instead. The null check
			// below then gives the column the blank default.
			if (getDefaultValue() instanceof String) {
				defVal = (String) getDefaultValue();
				setDefaultValue(null);
			}
			initFormat(this, getSqlType(), defVal, mt);
			value = defaultValue(this);
			break;
		}
		case Types.FLOAT:
		case 1112:
			setSqlType(Types.DOUBLE);
		case Types.DOUBLE:
			setSize(8);
			break;
		case Types.REAL:
			setSize(4);
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			initFormat(this, getSqlType(), colInfo.getFormatPattern(), mt);
			value = defaultValue(this);
			break;
		default:
			throw ErrorFactory.create(columnName + " has an unsupported SQL type:"
					+ SqlTypes.getSqlTypeName(getSqlType(), false), 139264);
		}
		if (getDefaultValue() == null)
			value = defaultValue(this);
		else if (!ExprUtil.isExpression(getDefaultValue())) {
			value = toBytes(this, getDefaultValue(), tzID);
			// toBytes returns a byte[] source as it is, so copy it to keep value from sharing the
			// caller's default array.
			if (getDefaultValue() == value)
				value = ArrayOps.copy(value);
			switch (getSqlType()) {
			case Types.BIT:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Text-like fields are cut or space-padded to the field size. For size 5, "ab"
				// becomes "ab   ".
				if (value.length != f_size()) {
					if (value.length > f_size()) // Truncate
						value = ArrayOps.subArray(value, 0, f_size());
					else {
						int tmp = value.length;
						value = ArrayOps.resize(value, 0, value.length, f_size());
						for (int i = tmp; i < value.length; ++i)
							value[i] = ' ';
					}
				}
				break;
			case Types.BIGINT:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.INTEGER:
			case Types.REAL:
			case Types.DOUBLE:
				// Unlike the text types, the grown part is not filled with spaces.
				if (value.length == f_size()) {
				} else if (value.length > f_size()) // Truncate
					value = ArrayOps.subArray(value, 0, f_size());
				else
					value = ArrayOps.resize(value, 0, value.length, f_size());
				break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				// The "pascalstring" default comes back as the shared marker and is never stored
				// as a lob default. The test is by reference.
				if (value != DbColumn.marker) {
					setLobDefault(value);
				}
				break;
			default:
				break;
			}
		}
	}

	/** A LOB column with a default value: its bytes are stored with the table layout. */
	protected void setLobDefault(byte[] value) {
		this.value = value;
		lobValueSet = true;
	}

	private int f_size() {
		return getSize();
	}

	protected DbColumn(DbColumn ch) {
		copyFrom(ch);
	}

	public void copyFrom(DbColumn c) {
		super.copyFrom(c);
		columnName = c.columnName;
		precision = c.precision;
		scale = c.scale;
		lobValueSet = c.lobValueSet;
		lobType = c.lobType;
		// The value array is shared with the source column, not copied.
		value = c.value;
		sizeHint = c.sizeHint;
	}

	/**
	 * typeInfo[0] is the inferred width and typeInfo[1] the scale. VARCHAR needs a non-null
	 * typeInfo.
	 */
	protected final static void initByType(DbColumn col, int sqlType, int[] typeInfo, ColumnMeta mt)
			throws SQLException {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			col.lobType = false;
			col.setSqlType(sqlType);
			col.setSize(1);
			col.value = defaultValue(col);
			break;
		case Types.DOUBLE:
			// For {7, 2}, 7 > 3, so the column becomes NUMERIC with size 7 and precision 6.
			// Otherwise DOUBLE falls through and gets an 8-byte field.
			if (typeInfo != null && typeInfo[1] > 0 && typeInfo[0] > typeInfo[1] + 1) {
				// It's decimal type.
				col.lobType = false;
				col.setSqlType(Types.NUMERIC);
				col.setPrecision(typeInfo[0]);
				col.setScale(typeInfo[1]);
				col.setSize(typeInfo[0]);
				if (col.getScale() > 0) // There is a '.' character
					col.setPrecision(col.getPrecision() - 1); // minus one for '.' character
				col.value = defaultValue(col);
				break;
			}
		case Types.BIGINT:
		case Types.INTEGER:
			col.lobType = false;
			col.setSqlType(sqlType);
			col.setSize(sqlType == Types.INTEGER ? 4 : 8);
			col.value = defaultValue(col);
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Without a decimal pattern the column is left as it was.
			if (mt.decimalFormat != null) {
				initFormat((FormattedColumn) col, sqlType, (String) null, (FormatSettings) mt);
				col.value = defaultValue(col);
			}
			break;
		case Types.VARCHAR:
			col.lobType = false;
			col.setSqlType(sqlType);
			col.setSize(typeInfo[0]); // normal string.
			col.value = defaultValue(col);
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			col.lobType = false;
			col.setSqlType(sqlType);
			initFormat((FormattedColumn) col, sqlType, (String) null, (FormatSettings) mt);
			col.value = defaultValue(col);
			break;
		default:
			break;
		}
		// The width is kept for any type, including ones the switch ignores.
		if (typeInfo != null)
			col.sizeHint = typeInfo[0];
	}

	/**
	 * Picks the preferred SQL type among the candidates.
	 * @param types IntList candidate types
	 * @return int the chosen type, or -1 if none fits
	 */
	protected static int selectType(IntList types) {
		// A single candidate wins as it is. Otherwise the first match in this order wins, and -1
		// means none of these remain, as with an empty list.
		if (types.getSize() == 1)
			return types.get(0);
		if (types.contains(Types.INTEGER))
			return Types.INTEGER;
		if (types.contains(Types.BIGINT))
			return Types.BIGINT;
		if (types.contains(Types.DOUBLE))
			return Types.DOUBLE;
		if (types.contains(Types.DATE))
			return Types.DATE;
		if (types.contains(Types.TIME))
			return Types.TIME;
		if (types.contains(Types.TIMESTAMP))
			return Types.TIMESTAMP;
		if (types.contains(Types.BIT))
			return Types.BIT;
		return -1;
	}

	/**
	 * info[0] is the width and info[1] the scale. Candidates are pruned first, so the DOUBLE test
	 * below sees this value's result.
	 */
	protected static void adjustPrecision(IntList stc, int[] info, int minw, String str, String charset, ColumnMeta mt) {
		if (info[0] < minw)
			info[0] = minw;
		parseStringValue(stc, str, charset, mt);
		// widen the width and scale for a value that may still be a double
		if (str != null && stc.indexOf(Types.DOUBLE) >= 0 && info[1] < str.length() && str.charAt(info[1]) != '.') {
			int i = str.lastIndexOf('.');
			if (i > 0) {
				if (str.length() - i - 1 > info[1])
					info[1] = str.length() - i - 1;
			} else if (info[1] > 0 && info[1] + str.length() > info[0])
				info[0] = info[1] + str.length();
		}
	}

	/**
	 * Removes every candidate type that the value can't be parsed as.
	 */
	protected static void parseStringValue(IntList stc, String val, String charset, ColumnMeta mt) {
		// A null or blank value rules out no candidate.
		if (val == null)
			return;
		val = val.trim();
		if (val.length() == 0)
			return;
		// Walk backwards so removeAt doesn't shift entries not yet visited.
		for (int i = stc.getSize() - 1; i >= 0; --i) {
			try {
				// The conversions run only for their SQLException; their results are dropped.
				// Other exceptions propagate.
				switch (stc.get(i)) {
				case Types.BIT:
					TypeConverter.toBooleanValue(val);
					break;
				case Types.BIGINT:
					// Integers must have no '.', 'e' or 'E', so "1e3" is only a DOUBLE candidate.
					if (val.indexOf(".") < 0 && val.indexOf("e") < 0 && val.indexOf("E") < 0
							&& TypeConverter.isValidNumberFormat(val, mt.decimalSymbols)) {
						TypeConverter.toLong(val, charset);
						break;
					}
					stc.removeAt(i);
					break;
				case Types.INTEGER:
					if (val.indexOf(".") < 0 && val.indexOf("e") < 0 && val.indexOf("E") < 0
							&& TypeConverter.isValidNumberFormat(val, mt.decimalSymbols)) {
						TypeConverter.toInt(val, charset);
						break;
					}
					stc.removeAt(i);
					break;
				case Types.DOUBLE:
					if (!TypeConverter.isValidNumberFormat(val, mt.decimalSymbols)) {
						stc.removeAt(i);
						break;
					}
					TypeConverter.toDouble(val, charset, mt.decimalSymbols);
					break;
				case Types.DATE: {
					SimpleDateFormat f = DateTimeConverter.getFormat(mt.dateFormat, mt.locale);
					// Without a pattern, a DATE may not hold ':' or a space, a TIME may not hold
					// '-', '/' or a space, and a TIMESTAMP needs both ':' and a space.
					if (f == null && (val.indexOf(":") >= 0 || val.indexOf(" ") >= 0)) {
						stc.removeAt(i);
						break;
					}
					TypeConverter.toSqlDate(val, charset, f);
					break;
				}
				case Types.TIME: {
					SimpleDateFormat f = DateTimeConverter.getFormat(mt.timeFormat, mt.locale);
					if (f == null && (val.indexOf("-") >= 0 || val.indexOf("/") >= 0 || val.indexOf(" ") >= 0)) {
						stc.removeAt(i);
						break;
					}
					TypeConverter.toTime(val, charset, f);
					break;
				}
				case Types.TIMESTAMP: {
					SimpleDateFormat f = DateTimeConverter.getFormat(mt.timestampFormat, mt.locale);
					if (f == null && (val.indexOf(":") < 0 || val.indexOf(" ") < 0)) {
						stc.removeAt(i);
						break;
					}
					TypeConverter.toTimestamp(val, charset, f);
					break;
				}
				default:
					break;
				}
			} catch (SQLException e) {
				stc.removeAt(i);
			}
		}
	}

	protected final static boolean isLobType(int type) {
		return (type == Types.LONGVARCHAR || type == Types.LONGVARBINARY || type == Types.BLOB
				|| type == Types.CLOB || type == Types.JAVA_OBJECT);
	}

	/**
	 * The result has the column's size, so numeric types need size 1 or more for the marker byte.
	 */
	protected final static byte[] defaultValue(DbColumn col) throws SQLException {
		byte[] defaultVal = new byte[col.getSize()];
		switch (col.getSqlType()) {
		case Types.BIT:
		case Types.CHAR:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.VARCHAR:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// Default to BLANK characters
			for (int i = 0; i < defaultVal.length; ++i)
				defaultVal[i] = (byte) ' ';
			break;
		// The 0x80 then zero bytes are what isEmptyValue reads as null.
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.REAL:
		case Types.DOUBLE:
			// 0x80 in the first byte marks a null number
			defaultVal[0] = (byte) 0x80;
			break;
		// Binary and lob defaults are all zero bytes.
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			break;
		default:
			throw ErrorFactory.create(col.columnName + " has an unsupported SQL type:"
					+ SqlTypes.getSqlTypeName(col.getSqlType(), false), 139264);
		}
		return defaultVal;
	}

	/**
	 * Encodes a value for the column and writes it into the buffer.
	 * @param cvFrom byte[] target buffer
	 * @param idxFrom int start offset in the buffer
	 * @param lenFrom int field length
	 * @param outcol DbColumn target column
	 * @param UtFrom Object value to write
	 * @param Usage String encoding
	 * @throws SQLException if the value can't be encoded
	 */
	protected final static void writeObject(byte[] cvFrom, int idxFrom, int lenFrom, DbColumn outcol, Object UtFrom,
			String Usage) throws SQLException {
		byte[] bf = toBytes(outcol, UtFrom, Usage);
		copyPadded(cvFrom, idxFrom, lenFrom, outcol, bf, 0, bf.length);
	}

	/**
	 * Copies encoded bytes into the buffer and pads the rest of the field.
	 * @param toBuf byte[] target buffer
	 * @param ToIndex int start offset in the buffer
	 * @param toLength int field length
	 * @param toCol DbColumn target column
	 * @param fromBuf byte[] source bytes
	 * @param fromIndex int start offset in the source
	 * @param fromLength int number of source bytes
	 * @throws SQLException for a lob column that needs padding
	 */
	protected final static void copyPadded(byte[] toBuf, int ToIndex, int toLength, DbColumn toCol, byte[] fromBuf,
			int fromIndex, int fromLength) throws SQLException {
		// A longer source is cut to the field length.
		if (fromLength >= toLength) {
			System.arraycopy(fromBuf, fromIndex, toBuf, ToIndex, toLength);
		} else {
			System.arraycopy(fromBuf, fromIndex, toBuf, ToIndex, fromLength);
			int iBlankType = 0;
			switch (toCol.getSqlType()) {
			case Types.BIT:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				iBlankType = 0x20; // Blank
				break;
			// A lob field is never padded, so a short source is an error.
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				throw ErrorFactory.create("Inner error for lob column", 139264);
			// Numbers and binary fields are padded with zero bytes.
			default:
				break;
			}
			for (int i = fromLength; i < toLength; ++i)
				toBuf[ToIndex + i] = (byte) iBlankType;
		}
	}

	/**
	 * Writes the column's default value into the buffer.
	 * @param buffer byte[] target buffer
	 * @param idx int start offset in the buffer
	 * @param length int field length
	 * @param tgc DbColumn target column
	 * @param index int passed on when the default is evaluated
	 * @param usage String encoding
	 * @throws SQLException if the value can't be encoded
	 */
	protected final static void writeValue(byte[] buffer, int idx, int length, DbColumn tgc, int index, String usage)
			throws SQLException {
		// A null default, or one that is the encoded value itself, is copied as it is. Any other
		// default is evaluated and encoded on each write. length must not exceed value.length.
		if (tgc.getDefaultValue() == null || tgc.getDefaultValue() == tgc.value)
			System.arraycopy(tgc.value, 0, buffer, idx, length);
		else
			DbColumn.writeObject(buffer, idx, length, tgc,
					ExprUtil.evaluate(tgc.getDefaultValue(), index, usage), usage);
	}

	/**
	 * @param cv byte[]
	 * @param idx int start offset
	 * @param length int field length
	 * @param col DbColumn column of the field
	 * @return boolean whether the field holds a null value
	 */
	protected final static boolean isEmptyValue(byte[] cv, int idx, int length, DbColumn col) {
		// Text fields are null when all spaces, and binary fields when all zero.
		int iNullChar = 0;
		switch (col.getSqlType()) {
		case Types.BIT:
		case Types.CHAR:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.VARCHAR:
		case Types.BOOLEAN:
			iNullChar = 0x20;
			break;
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.REAL:
		case Types.DOUBLE:
			// iNullChar is still 0 here, so the field must be 0x80 followed by zeros.
			if (cv[idx] == (byte) 0x80) {
				for (int i = 1; i < length; ++i)
					if (cv[idx + i] != iNullChar)
						return false;
				return true;
			}
			return false;
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			// For lob fields only the first byte is checked.
			return (cv[idx] == 0);
		case Types.VARBINARY:
		case Types.BINARY:
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// A date or time field is null when it is all spaces, like the column's blank default.
			iNullChar = 0x20;
			break;
		default:
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (cv[idx + i] != iNullChar)
				return false;
		}
		return true;
	}

	/**
	 * Decodes a field of the buffer into a value of the column's type.
	 * @param cv byte[] source buffer
	 * @param idx int start offset
	 * @param length int field length
	 * @param col DbColumn column of the field
	 * @param trimFlag int trim options for VARCHAR
	 * @param usage String encoding
	 * @return Object the value, or null
	 */
	protected final static Object decodeValue(byte[] cv, int idx, int length, DbColumn col, int trimFlag, String usage)
			throws SQLException {
		// BINARY and CHAR always return the raw bytes, never null, even when blank.
		switch (col.getSqlType()) {
		case Types.BINARY:
		case Types.CHAR:
			return ArrayOps.subArray(cv, idx, length);
		default:
			if (isEmptyValue(cv, idx, length, col))
				return null;

			switch (col.getSqlType()) {
			case Types.BIT:
			case Types.BOOLEAN:
				if (cv[idx] == 0x20)
					return null;
				else if (cv[idx] == 'T' || cv[idx] == 'Y' || cv[idx] == 't' || cv[idx] == 'y')
					return Boolean.TRUE;
				return Boolean.FALSE;
			case Types.BIGINT: {
				long lValue = ByteCodec.toLong(cv, idx, length);
				// Long.MIN_VALUE also decodes as null.
				if (lValue == Long.MIN_VALUE)
					return null;
				return Long.valueOf(lValue);
			}
			case Types.VARBINARY:
				return ArrayShifter.decodeTrimmed(cv, idx, length, (byte) 0, 32);
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return FormattedColumn.parseValue(CharsetUtil.decode(cv, idx, length, usage), col, usage);
			case Types.INTEGER: {
				int iValue = ByteCodec.toInt(cv, idx, length);
				if (iValue == Integer.MIN_VALUE)
					return null;
				return Integer.valueOf(iValue);
			}
			case Types.REAL: {
				int iValue = ByteCodec.toInt(cv, idx, length);
				if (iValue == Integer.MIN_VALUE)
					return null;
				return new Float(Float.intBitsToFloat(iValue));
			}
			case Types.DOUBLE: {
				long lValue = ByteCodec.toLong(cv, idx, length);
				if (lValue == Long.MIN_VALUE)
					return null;
				return Double.valueOf(Double.longBitsToDouble(lValue));
			}
			case Types.VARCHAR:
				// Bit 1 of trimFlag returns the untrimmed bytes.
				if ((trimFlag & 1) != 0)
					return ArrayOps.subArray(cv, idx, length);
				return ArrayShifter.decodeTrimmed(cv, idx, length, (byte) ' ', trimFlag);
			default:
				throw ErrorFactory.create(col.columnName + " has an unsupported SQL type:"
						+ SqlTypes.getSqlTypeName(col.getSqlType(), false), 139264);
			}
		}
	}

	private final static byte[] toBytes(DbColumn col, Object source, String usage) throws SQLException {
		byte[] bf;
		if (source == null) {
			bf = defaultValue(col);
		} else if (source instanceof byte[])
			bf = (byte[]) source;
		else {
			switch (col.getSqlType()) {
			case Types.BIT:
			case Types.BOOLEAN:
				bf = new byte[1];
				if (TypeConverter.toBooleanValue(source))
					bf[0] = (byte) 'T';
				else
					bf[0] = (byte) 'F';
				break;
			case Types.BIGINT:
				bf = ByteCodec.toBytes(TypeConverter.toLong(source, usage));
				break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
				// This is set even when the marker is returned.
				col.lobValueSet = true;
				if (source instanceof String && "pascalstring".equalsIgnoreCase((String) source)) {
					bf = DbColumn.marker;
					break;
				}
				bf = TypeConverter.toBytes(source, usage);
				break;
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.VARCHAR:
				bf = TypeConverter.toBytes(source, usage);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL: {
				BigDecimal bigNbr;
				// A negative scale encodes the value unscaled.
				if (col.getScale() >= 0)
					bigNbr = TypeConverter.toScaledBigDecimal(source, col.getScale(), usage);
				else
					bigNbr = TypeConverter.toBigDecimal(source, usage);
				bf = ArrayShifter.encodeDecimal(bigNbr, col.getSize(), false);
				// A null from encodeDecimal means the value doesn't fit the field size.
				if (bf == null)
					throw ErrorFactory.create("Overflow Error: Can't set " + col.columnName + " with " + source + "!",
							139264);
				break;
			}
			case Types.INTEGER:
				bf = ByteCodec.toBytes(TypeConverter.toInt(source, usage));
				break;
			case Types.REAL:
				bf = ByteCodec.toBytes(Float.floatToIntBits(TypeConverter.toFloat(source, usage)));
				break;
			case Types.DOUBLE:
				bf = ByteCodec.toBytes(TypeConverter.doubleBits(
						((Number) FormattedColumn.formatValue(source, col, usage)).doubleValue()));
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// getBytes() uses the platform charset, not usage.
				bf = ((String) FormattedColumn.formatValue(source, col, usage)).getBytes();
				break;
			default:
				throw ErrorFactory.create(col.columnName + " has an unsupported SQL type.", 139264);
			}
		}
		return bf;
	}

	final public boolean equals(Object anObject) {
		if (anObject instanceof DbColumn) {
			DbColumn col = (DbColumn) anObject;
			return (TypeConverter.valuesEqual(columnName, col.columnName)
					&& lobValueSet == col.lobValueSet && lobType == col.lobType && precision == col.precision
					&& scale == col.scale && TypeConverter.valuesEqual(value, col.value));
		}
		return false;
	}

}
