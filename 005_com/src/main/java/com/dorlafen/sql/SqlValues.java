package com.dorlafen.sql;

import com.dorlafen.global.ByteSupplier;
import com.dorlafen.global.Countable;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.LongValue;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonHelper;

import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

/**
 * Contains static methods providing functionality which is useful across a
 * variety of classes. Type codes 1112 to 1118 are driver-specific codes that
 * are not part of java.sql.Types.
 */
public final class SqlValues {
	/**
	 * Maps a value onto the Java type used for the given type code. Codes with no case here, such
	 * as 1113, 1114, 1115, 1117 and 1118, leave the value unchanged.
	 */
	public static Object convertObject(Object obj, int type, String charset)
			throws SQLException {

		switch (type) {
		// by default, return the data as is

		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			// Both codes give the shared Boolean.TRUE or Boolean.FALSE constant rather than a new
			// Boolean.
			obj = ValueConverter.toBoolean(obj, charset) ? Boolean.TRUE
					: Boolean.FALSE;
			break;

		case java.sql.Types.TINYINT:
			obj = new Byte(ValueConverter.toByte(obj, charset));
			break;

		case java.sql.Types.BIGINT:
			obj = ValueConverter.toLongObject(obj, charset);
			break;

		case java.sql.Types.BINARY:
			obj = ValueConverter.toBytes(obj, charset);
			break;

		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			obj = ValueConverter.toString2(obj, charset);
			break;

		case java.sql.Types.LONGVARCHAR:
			obj = ValueConverter.toCharArray(obj, charset);
			break;

		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			obj = ValueConverter.toBigDecimal(obj, charset);
			break;

		case java.sql.Types.INTEGER:
			obj = ValueConverter.toIntegerObject(obj, charset);
			break;

		case java.sql.Types.SMALLINT:
		// 1116 is converted exactly like SMALLINT.
		case 1116:
			obj = new Short(ValueConverter.toShort(obj, charset));
			break;

		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		// 1112 is converted here like FLOAT and DOUBLE.
		case 1112:
			obj = ValueConverter.toDoubleObject(obj, charset, null);
			break;

		case java.sql.Types.REAL:
			obj = ValueConverter.toFloatObject(obj, charset);
			break;

		case java.sql.Types.DATE:
			obj = ValueConverter.toDateWithFallbacks(obj, charset, null);
			break;
		case java.sql.Types.TIME:
			obj = ValueConverter.toTimeWithFallbacks(obj, charset, null);
			break;
		case java.sql.Types.TIMESTAMP:
			obj = ValueConverter.toTimestampWithFallbacks(obj, charset, null);
			break;
		case java.sql.Types.BLOB:
			obj = SqlValues.asBlob(obj, charset);
			break;
		case java.sql.Types.CLOB:
			obj = SqlValues.asClob(obj, charset);
			break;
		}

		return obj;
	}

	/**
	 * Provides a stream interface for several types.
	 */
	public static final InputStream asInputStream(Object v, String charset)
			throws SQLException {
		if (v == null) {
			return null;
		} else if (v instanceof InputStream) {
			return (InputStream) v;
		}
		try {
			return new StringInputStream(ValueConverter.toString2(v, charset));
		} catch (SQLException e) {
			throw PlatformInfo.buildFailure(v, "an input stream");
		}
	}

	/**
	 * Provides a stream interface for several types.
	 */
	public static final InputStream asBinaryStream(Object v, String charset)
			throws SQLException {
		if (v == null) {
			return null;
		} else if (v instanceof InputStream) {
			return (InputStream) v;
		}
		try {
			// Character data is streamed as two bytes per char, high byte first. Anything else is
			// turned into bytes and read through PairedByteInputStream.
			if (v instanceof String || v instanceof StringBuffer) {
				return new StringBytesInputStream(ValueConverter.toString2(v,
						charset));
			} else
				return new PairedByteInputStream(ValueConverter
						.toBytes(v, charset));
		} catch (SQLException e) {
			throw PlatformInfo.buildFailure(v, "an input stream");
		}
	}

	/**
	 * Provides a Reader interface for several types.
	 */
	public static final Reader asReader(Object v, String charset)
			throws SQLException {
		if (v == null) {
			return null;
		} else if (v instanceof Reader) {
			return (Reader) v;
		} else if (v instanceof char[]) {
			return new CharArrayReader((char[]) v);
		}
		try {
			return new StringReader(ValueConverter.toString2(v, charset));
		} catch (SQLException e) {
			throw PlatformInfo.buildFailure(v, "a characterStream");
		}
	}

	/**
	 * Converts to a URL object.
	 */
	public static final URL asUrl(Object v, String charset)
			throws SQLException {
		if (v == null) {
			return null;
		} else if (v instanceof URL) {
			return (URL) v;
		}
		// Only MalformedURLException is remapped; an SQLException from toString2 propagates as
		// thrown.
		try {
			return new URL(ValueConverter.toString2(v, charset));
		} catch (MalformedURLException e) {
			throw PlatformInfo.buildFailure(v, "a java.net.URL object");
		}
	}

	/**
	 * Null stays null here, whereas new SqlBlob(null, ...) would hold an empty array. An existing
	 * Blob is returned as the same instance.
	 */
	public static final Blob asBlob(Object v, String charset)
			throws SQLException {
		if (v == null) {
			return null;
		} else if (v instanceof Blob) {
			return (Blob) v;
		}
		try {
			return new SqlBlob(v, charset);
		} catch (SQLException e) {
			throw PlatformInfo.buildFailure(v, "a java.sql.Blob object");
		}

	}

	/**
	 * Null stays null here, whereas new SqlClob(null, ...) would hold "". An existing Clob is
	 * returned as the same instance.
	 */
	public static final Clob asClob(Object v, String charset)
			throws SQLException {
		if (v == null) {
			return null;
		} else if (v instanceof Clob) {
			return (Clob) v;
		}
		try {
			return new SqlClob(v, charset);
		} catch (SQLException e) {
			throw PlatformInfo.buildFailure(v, "a java.sql.Clob object");
		}
	}

	/**
	 * The deprecated Date(year, month, day) constructor takes the year minus 1900 and a zero-based
	 * month, and resolves to local midnight.
	 */
	private static final long evaluationStart = (new Date(2021 - 1900, 4, 14))
			.getTime();

	/**
	 * This bound is midnight at the start of its day, so any later moment on that day is already
	 * outside the period.
	 */
	private static final long evaluationEnd = (new Date(2021 - 1900, 8, 25))
			.getTime();

	/**
	 * Used to do a crude check at runtime on whether the evaluation period
	 * has expired.
	 * 
	 * @return true if this copy of the driver is still within the evaluation
	 *         period, otherwise false.
	 */
	public static final boolean isWithinEvaluationPeriod() {
		long d = DateUtils.currentMillis();

		// Both bounds are inclusive.
		if (d >= evaluationStart && d <= evaluationEnd) {
			return true;
		}
		// The notice goes to the DriverManager log stream, or to System.out when none is set.
		PrintStream out = DriverManager.getLogStream();

		if (out == null) {
			out = System.out;
		}

		out
				.println("Evaluation period over, please consider " +
						"ordering a commercial version of this production!");

		return false;
	}

	/**
	 * Determines if the supplied sql type code represents a numeric type.
	 * 
	 * @return TRUE if this sql type is numeric, otherwise FALSE.
	 */
	public static final boolean isNumericType(int type) {
		// 1112 counts as numeric; BIT, BOOLEAN and 1116 do not.
		switch (type) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case 1112:
		case java.sql.Types.REAL:
		case java.sql.Types.TINYINT:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Retrieve the precision for the supplied type from column meta data. This
	 * contains type-specific logic.
	 * 
	 * @return Returns the precision to return.
	 */
	public static int getPrecision(int sqlType, ColumnInfo md) {
		if (md != null) {
			// Character types take the column precision. Every other type takes md.getScale() as
			// its precision.
			int precision = sqlType == java.sql.Types.CHAR
					|| sqlType == java.sql.Types.VARCHAR ? md.getPrecision()
					: md.getScale();

			// Zero or a negative value falls through to the per-type defaults below.
			if (precision > 0) {
				return precision;
			}
		}

		switch (sqlType) {
		// The defaults are the digit counts of each type's maximum: 19 for 9223372036854775807, 10
		// for 2147483647, 5 for 32767.
		case java.sql.Types.BIGINT:
			return 19;
		case java.sql.Types.INTEGER:
			return 10;
		case java.sql.Types.SMALLINT:
			return 5;
		case java.sql.Types.REAL:
			return 8;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return 16;
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case 1112:
			return 16;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			// With metadata present, this returns the column size even when the value above was
			// not positive.
			return md == null ? 16 : md.getColumnSize();

		default:
			return 0;
		}
	}

	/**
	 * Retrieve the scale for the supplied type from column meta data. This
	 * contains type-specific logic.
	 * 
	 * @return Returns the scale to return.
	 */
	public static int getScale(int sqlType, ColumnInfo md) {
		switch (sqlType) {

		case java.sql.Types.INTEGER:
			return 0;

		case java.sql.Types.SMALLINT:
			return 0;

		case java.sql.Types.REAL:
			// A radix of 0 is accepted; only a negative radix or missing metadata uses the
			// default.
			return (md != null && md.getRadix() >= 0) ? md.getRadix() : 8;

		case java.sql.Types.FLOAT:
			// FLOAT ignores the metadata entirely.
			return 16;

		case java.sql.Types.DOUBLE:
			return (md != null && md.getRadix() >= 0) ? md.getRadix() : 16;

		case 1112:
			return (md != null && md.getRadix() >= 0) ? md.getRadix() : 2;

		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return (md != null && md.getRadix() >= 0) ? md.getRadix() : 10;

		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return 0;

		default:
			return 0;
		}
	}

	/**
	 * Determines if a given SQL type code lies outside the set of commonly
	 * handled types.
	 * 
	 * @param type
	 *            the SQL type constant to check
	 * @return false for the listed types, otherwise true
	 */
	public static final boolean isVendorType(int type) {
		// Any type not listed returns true, including LONGVARCHAR, VARBINARY's neighbours BLOB and
		// CLOB, and 1113, 1114, 1117 and 1118.
		switch (type) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.BINARY:
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.CHAR:
		case java.sql.Types.DATE:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NULL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TINYINT:
		case java.sql.Types.VARCHAR:
		case 1112:
		case 1115:
		case 1116:
			return false;
		}

		return true;
	}

	/**
	 * Has three kinds of result: a class name, null for ARRAY, OTHER, DISTINCT, STRUCT and REF,
	 * and "" for any unlisted code.
	 */
	public final static String getJavaClassName(int type) {
		switch (type) {
		case java.sql.Types.NULL:
			return "null";
		case java.sql.Types.ARRAY:
			return null;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return "java.lang.String";
		case java.sql.Types.LONGVARCHAR:
			return "char[]";
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return "java.lang.Boolean";
		case java.sql.Types.TINYINT:
			return "java.lang.Byte";
		case java.sql.Types.BIGINT:
			return "java.lang.Long";
		case java.sql.Types.LONGVARBINARY:
		case 1113:
		case 1114:
		case 1117:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.BINARY:
			return "byte[]";
		case java.sql.Types.DATE:
			return "java.sql.Date";
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
		case 1112:
			return "java.math.BigDecimal";
		case java.sql.Types.INTEGER:
			return "java.lang.Integer";
		case java.sql.Types.SMALLINT:
		case 1116:
			return "java.lang.Short";
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return "java.lang.Double";
		case java.sql.Types.REAL:
			return "java.lang.Float";
		case java.sql.Types.TIME:
			return "java.sql.Time";
		case java.sql.Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case java.sql.Types.OTHER:
			return null;
		case java.sql.Types.BLOB:
			return "byte[]";
		case java.sql.Types.CLOB:
			return "java.lang.String";
		case java.sql.Types.DISTINCT:
			return null;
		case java.sql.Types.STRUCT:
			return null;
		case java.sql.Types.JAVA_OBJECT:
		case 1118:
			return "java.lang.Object";
		case java.sql.Types.REF:
			return null;
		case 1115:
			return "java.lang.Character";

		default:
			return "";
		}
	}

	/**
	 * ColumnInfo supplies its own description. For anything else, both null and "" from
	 * getJavaClassName become the same fallback text.
	 */
	public final static String getColumnClassName(Object desc) {
		if (desc instanceof ColumnInfo) {
			return ((ColumnInfo) desc).getTypeDescription();
		} else {
			String className = getJavaClassName(getSqlType(desc));
			if (className == null || className.length() == 0) {
				return "Unknown Column Class Name";
			}
			return className;
		}
	}

	/**
	 * Provides the default mapping from the supplied object to the appropriate
	 * java.sql.Types type code.
	 * 
	 * @param val
	 *            Object reference to an instance of an object for which we want
	 *            a type code
	 * @return Appropriate java.sql.Types code for the object
	 */
	public final static int getSqlType(Object val) {
		
		// A Countable's count() is taken as the type code ahead of any class-based mapping.
		if( val instanceof Countable )
			return ( (Countable) val).count();
			
		return typeOf(val);
	}

	/**
	 * Provides the default mapping from the supplied object to the appropriate
	 * java.sql.Types type code.
	 * 
	 * @param val
	 *            Object reference to an instance of an object for which we want
	 *            a type code
	 * @return Appropriate java.sql.Types code for the object
	 */
	public final static int typeOf(Object val) {
		// The checks run in order and the first match wins, so subclasses must be tested before
		// their parents.
		if (val == null) {
			return java.sql.Types.NULL;
		} else if ((val instanceof String) || (val instanceof StringBuffer)) {
			return java.sql.Types.VARCHAR;
		} else if (val instanceof char[]) {
			return java.sql.Types.LONGVARCHAR;
		} else if (val instanceof Boolean) {
			return java.sql.Types.BIT;
		} else if (val instanceof Date) {
			// java.sql.Date and Time are tested first; every other Date, including Timestamp and
			// plain java.util.Date, maps to TIMESTAMP.
			if (val instanceof java.sql.Date) {
				return java.sql.Types.DATE;
			} else if (val instanceof Time) {
				return java.sql.Types.TIME;
			} else {
				return java.sql.Types.TIMESTAMP;
			}
		} else if (val instanceof Number) {
			if (val instanceof Integer) {
				return java.sql.Types.INTEGER;
			} else if (val instanceof Long) {
				return java.sql.Types.BIGINT;
			} else if (val instanceof Double) {
				return java.sql.Types.DOUBLE;
			} else if (val instanceof Short) {
				return java.sql.Types.SMALLINT;
			} else if (val instanceof Byte) {
				return java.sql.Types.TINYINT;
			} else if (val instanceof BigDecimal || val instanceof BigInteger) {
				return java.sql.Types.NUMERIC;
			} else if (val instanceof Float) {
				return java.sql.Types.REAL;
			} else if (val instanceof LongValue) {
				// This branch is reached only when LongValue is a Number subclass.
				return 1112;
			}
			// Any other Number, such as AtomicLong, falls back to DOUBLE.
			return java.sql.Types.DOUBLE;
		} else if (val instanceof byte[]) {
			return java.sql.Types.BINARY;
		} else if (val instanceof ByteSupplier) {
			return JsonHelper.errorCodeFor(((ByteSupplier) val).get2());
		} else if (val instanceof Character) {
			return 1115;
		} else if (val instanceof Blob) {
			return java.sql.Types.BLOB;
		} else if (val instanceof Clob) {
			return java.sql.Types.CLOB;
		} else if (val instanceof Object[]) {
			return java.sql.Types.ARRAY;
		} else if (val instanceof SqlCallback) {
			return java.sql.Types.JAVA_OBJECT;
		} else {
			// Anything else gets this code, including StringBuilder, which is matched neither as
			// String nor as StringBuffer.
			return -80298029;
		}
	}

}
