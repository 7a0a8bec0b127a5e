/*
 * Converts between Java objects and JDBC type codes. convertObject maps a target java.sql.Types
 * code to a ValueConverter call, and sends BLOB and CLOB through toBlob and toClob, which wrap
 * values in the in-memory ByteArrayBlob and StringClob. The stream, URL and LOB helpers pass
 * through values that already have the wanted type and convert others through their string or byte
 * form. inferSqlType and getSqlType work the other way, from an object to a type code, while
 * getJavaClassName, getPrecision and getDisplaySize describe a type code for metadata.
 * checkEvaluationPeriod compares the current time with a fixed window.
 */
package com.dorlafen.sql;

import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.FixedDecimal;
import com.dorlafen.global.NextByteSource;
import com.dorlafen.global.Platform;
import com.dorlafen.global.Sized;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.ValueConverter;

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
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;

/**
 * JDBC type conversions
 *
 */
public final class SqlTypeUtil {
	/**
	 * These are the window bounds used by checkEvaluationPeriod, computed once at class load with
	 * the deprecated Date(year, month, day) constructor. That constructor counts years from 1900
	 * and months from 0, in the default time zone.
	 */
	private static final long evalStart = new Date(122, 8, 14).getTime();
	private static final long evalEnd = new Date(123, 4, 25).getTime();

	static public Object convertObject(Object obj, int targetSqlType, String encoding) throws SQLException {
		// Codes such as 1116 and 1112 are not java.sql.Types constants; they share branches with
		// SMALLINT and with FLOAT/DOUBLE. Any code without a case, such as VARBINARY, returns obj
		// unchanged.
		switch (targetSqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			// Returns the shared Boolean constants, not new instances.
			return ValueConverter.toBoolean(obj, encoding) ? Boolean.TRUE : Boolean.FALSE;
		case Types.DATE:
			return ValueConverter.toDateWithFormats(obj, encoding, null);
		case Types.TIME:
			return ValueConverter.toTimeWithFormats(obj, encoding, null);
		case Types.TIMESTAMP:
			return ValueConverter.toTimestampWithFormats(obj, encoding, null);
		case Types.TINYINT:
			// The deprecated boxing constructors allocate a new Byte here, and a new Short below,
			// on each call.
			return new Byte(ValueConverter.toByte(obj, encoding));
		case Types.SMALLINT:
		case 1116:
			return new Short(ValueConverter.toShort(obj, encoding));
		case Types.INTEGER:
			return ValueConverter.toIntegerObject(obj, encoding);
		case Types.BIGINT:
			return ValueConverter.toLongObject(obj, encoding);
		case Types.REAL:
			return ValueConverter.toFloatObject(obj, encoding);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return ValueConverter.toBigDecimal(obj, encoding);
		case Types.FLOAT:
		case Types.DOUBLE:
		case 1112:
			return ValueConverter.toNumber(obj, encoding, null);
		case Types.CHAR:
		case Types.VARCHAR:
			return ValueConverter.toStringValue(obj, encoding);
		case Types.LONGVARCHAR:
			// LONGVARCHAR yields a char[], not a String, in line with getJavaClassName.
			return ValueConverter.toCharArray(obj, encoding);
		case Types.BINARY:
			return ValueConverter.toBytes(obj, encoding);
		case Types.BLOB:
			return toBlob(obj, encoding);
		case Types.CLOB:
			return toClob(obj, encoding);
		}
		return obj;
	}

	static public final InputStream toInputStream(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof InputStream) {
			return (InputStream) obj;
		}
		try {
			return new StringInputStream(ValueConverter.toStringValue(obj, encoding));
		} catch (SQLException sqlException) {
			// A conversion failure becomes a Platform.newFailure that names the wanted target; the
			// caught SQLException is not passed along here.
			throw Platform.newFailure(obj, "an input stream");
		}
	}

	static public final InputStream toBinaryStream(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof InputStream) {
			return (InputStream) obj;
		}
		try {
			// String and StringBuffer go through StringInputStream. Other objects, such as byte[],
			// are turned into bytes by ValueConverter.toBytes with the encoding.
			if (obj instanceof String || obj instanceof StringBuffer) {
				return new StringInputStream(ValueConverter.toStringValue(obj, encoding));
			}
			return new java.io.ByteArrayInputStream(ValueConverter.toBytes(obj, encoding));
		} catch (SQLException sqlException) {
			throw Platform.newFailure(obj, "an input stream");
		}
	}

	static public final Reader toCharacterStream(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof Reader) {
			return (Reader) obj;
		}
		// A char[] is read directly, without building a String first.
		if (obj instanceof char[]) {
			return new CharArrayReader((char[]) obj);
		}
		try {
			return new StringReader(ValueConverter.toStringValue(obj, encoding));
		} catch (SQLException sqlException) {
			throw Platform.newFailure(obj, "a characterStream");
		}
	}

	static public final URL toUrl(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof URL) {
			return (URL) obj;
		}
		try {
			return new URL(ValueConverter.toStringValue(obj, encoding));
		} catch (MalformedURLException ourl) {
			// Only MalformedURLException is translated; an SQLException from toStringValue
			// propagates as it is.
			throw Platform.newFailure(obj, "a java.net.URL object");
		}
	}

	static public final Blob toBlob(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof Blob) {
			// An existing Blob is returned as it is, even if it is not a ByteArrayBlob.
			return (Blob) obj;
		}
		try {
			return new ByteArrayBlob(obj, encoding);
		} catch (SQLException sqlException) {
			throw Platform.newFailure(obj, "a java.sql.Blob object");
		}
	}

	static public final Clob toClob(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof Clob) {
			return (Clob) obj;
		}
		try {
			return new StringClob(obj, encoding);
		} catch (SQLException sqlException) {
			throw Platform.newFailure(obj, "a java.sql.Clob object");
		}
	}

	static public final NClob toNClob(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		// Any NClob passes through. Other values, including a Clob that is not an NClob, are
		// rebuilt as a StringClob, which implements NClob.
		if (obj instanceof NClob) {
			return (NClob) obj;
		}
		try {
			return new StringClob(obj, encoding);
		} catch (SQLException e) {
			throw Platform.newFailure(obj, "a java.sql.Clob object");
		}
	}

	static public final Reader toReader(Object obj, String encoding) throws SQLException {
		if (obj == null)
			return null;
		if (obj instanceof Reader) {
			return (Reader) obj;
		}
		try {
			return new StringReader(ValueConverter.toStringValue(obj, encoding));
		} catch (SQLException sqlException) {
			throw Platform.newFailure(obj, "an input stream");
		}
	}

	public static final boolean checkEvaluationPeriod() {
		long now = DateTimeUtil.currentMillis();
		// A time on either side of the window counts as outside, while both bounds themselves
		// count as inside.
		if (now < evalStart || now > evalEnd) {
			// Writes the notice to the DriverManager log stream when one is set, otherwise to
			// standard output, then reports false to the caller.
			PrintStream ps = DriverManager.getLogStream();
			if (ps == null) {
				ps = System.out;
			}
			ps.println("Evaluation period over, please consider ordering a commercial version of this production!");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Indicate whether the JDBC type specified is one of the numeric types.
	 *
	 * @param jdbcType The JDBC type to be checked
	 * @return <code>true</code> if the JDBC type is numeric
	 */
	public static final boolean isNumericType(int jdbcType) {
		// Code 1112 counts as numeric along with the standard numeric types; BIT, BOOLEAN and the
		// character types do not.
		switch (jdbcType) {
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.SMALLINT:
		case Types.TINYINT:
		case 1112:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Determine the precision for this jdbcType and resultElement/value.
	 *
	 * @param jdbcType      The JDBC type
	 * @param resultElement The JDBC ResultColumn for this value, if any
	 * @return the precision, or 0 if the type has none
	 */
	public static int getPrecision(int jdbcType, ResultColumn resultElement) {
		int rval = 0;
		// A positive precision from the column always wins, and both branches read the same
		// getter. Zero or a negative value falls through to the type defaults below.
		if (resultElement != null) {
			switch (jdbcType) {
			case Types.CHAR:
			case Types.VARCHAR:
				rval = resultElement.getPrecision();
				break;
			default:
				rval = resultElement.getPrecision();
				break;
			}
			if (rval > 0) {
				return rval;
			}
		}
		// Type defaults: INTEGER with no column gives 10, BIGINT 19 and SMALLINT 5. A DECIMAL
		// column whose precision is 0 returns its display size instead.
		switch (jdbcType) {
		case Types.BIGINT:
			return 19;
		case Types.CHAR:
		case Types.VARCHAR:
			return 16;
		case Types.DECIMAL:
		case Types.NUMERIC:
			if (resultElement == null) {
				return 16;
			}
			return resultElement.getDisplaySize();
		case Types.DOUBLE:
		case Types.FLOAT:
		case 1112:
			return 16;
		case Types.INTEGER:
			return 10;
		case Types.SMALLINT:
			return 5;
		case Types.REAL:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Number of decimal digits for this jdbcType, taken from the column when it
	 * gives a non-negative value.
	 */
	public static int getDisplaySize(int jdbcType, ResultColumn resultElement) {
		// Returns the column's decimal digits when they are non-negative, else a default for the
		// type: 10 for DECIMAL, 8 for REAL, 16 for DOUBLE and 2 for code 1112. FLOAT ignores the
		// column and always gives 16.
		switch (jdbcType) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			if (resultElement == null || resultElement.getDecimalDigits() < 0) {
				return 10;
			}
			return resultElement.getDecimalDigits();
		case Types.REAL:
			if (resultElement == null || resultElement.getDecimalDigits() < 0) {
				return 8;
			}
			return resultElement.getDecimalDigits();
		case Types.DOUBLE:
			if (resultElement == null || resultElement.getDecimalDigits() < 0) {
				return 16;
			}
			return resultElement.getDecimalDigits();
		case 1112:
			if (resultElement == null || resultElement.getDecimalDigits() < 0) {
				return 2;
			}
			return resultElement.getDecimalDigits();
		case Types.FLOAT:
			return 16;
		default:
			return 0;
		}
	}

	/**
	 * Indicates whether the given SQL type is outside the set of types that are
	 * handled directly.
	 */
	public static final boolean isNonStandardType(int sqlType) {
		// The listed types, including codes 1112, 1115 and 1116, give false; anything else, such
		// as BLOB, CLOB or ARRAY, gives true.
		switch (sqlType) {
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.NULL:
		case Types.CHAR:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.VARCHAR:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case 1112:
		case 1115:
		case 1116:
			return false;
		}
		return true;
	}

	public static final String getJavaClassName(int sqlType) {
		// null marks types with no single Java class (OTHER, DISTINCT, STRUCT, ARRAY, REF), while
		// a code with no case at all gives the empty string; getColumnClassName treats both as
		// unknown.
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
			return "java.lang.Byte";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.LONGVARBINARY:
		case 1113:
		case 1114:
		case 1117:
			return "byte[]";
		case Types.VARBINARY:
			return "byte[]";
		case Types.BINARY:
			return "byte[]";
		case Types.LONGVARCHAR:
			return "char[]";
		case Types.NULL:
			return "null";
		case Types.CHAR:
		case Types.VARCHAR:
			return "java.lang.String";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.SMALLINT:
		case 1116:
			return "java.lang.Short";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.REAL:
			return "java.lang.Float";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.OTHER:
			return null;
		case 1112:
			return "java.math.BigDecimal";
		case 1115:
			return "java.lang.Character";
		case 1118:
		case Types.JAVA_OBJECT:
			return "java.lang.Object";
		case Types.DISTINCT:
			return null;
		case Types.STRUCT:
			return null;
		case Types.ARRAY:
			return null;
		case Types.BLOB:
			return "byte[]";
		case Types.CLOB:
			return "java.lang.String";
		case Types.REF:
			return null;
		}
		return "";
	}

	public static final String getColumnClassName(Object elem) {
		// For a ResultColumn, the column's own type name is returned instead of a Java class name.
		if (elem instanceof ResultColumn) {
			ResultColumn item = (ResultColumn) elem;
			return item.getTypeName();
		}
		String javaClass = SqlTypeUtil.getJavaClassName(getSqlType(elem));
		if (javaClass == null || javaClass.length() == 0) {

			return "Unknown Column Class Name";

		}
		return javaClass;
	}

	public static final int getSqlType(Object elem) {
		// A Sized object supplies its type code through size().
		if (elem instanceof Sized) {
			return ((Sized) elem).size();
		} else {
			return inferSqlType(elem);
		}
	}

	/**
	 * Attempt to infer the SQL type from a Java object type.
	 */
	public static final int inferSqlType(Object o) {
		// Order matters: java.sql.Date and Time are tested inside the Date branch first, so
		// java.sql.Timestamp and a plain java.util.Date both map to TIMESTAMP.
		if (o == null)
			return Types.NULL;
		else if (o instanceof String || o instanceof StringBuffer)
			return Types.VARCHAR;
		else if (o instanceof char[])
			return Types.LONGVARCHAR;
		else if (o instanceof Boolean)
			return Types.BIT;
		else if (o instanceof Date) {
			if (o instanceof java.sql.Date) {
				return Types.DATE;
			} else if (o instanceof Time) {
				return Types.TIME;
			} else {
				return Types.TIMESTAMP;
			}
		} else if (o instanceof Number) {
			if (o instanceof Integer)
				return Types.INTEGER;
			else if (o instanceof Long)
				return Types.BIGINT;
			else if (o instanceof Double)
				return Types.DOUBLE;
			else if (o instanceof Short)
				return Types.SMALLINT;
			else if (o instanceof Byte)
				return Types.TINYINT;
			else if (o instanceof BigDecimal || o instanceof BigInteger)
				return Types.NUMERIC;
			else if (o instanceof Float)
				return Types.REAL;
			else if (o instanceof FixedDecimal) {
				return 1112;
			} else
				return Types.DOUBLE; // other numbers are treated as DOUBLE
		} else if (o instanceof byte[])
			return Types.BINARY;
		else if (o instanceof NextByteSource)
			return com.dorlafen.json.Finder.typeToCode(((NextByteSource) o).nextByte());
		else if (o instanceof Character) {
			return 1115;
		} else if (o instanceof Blob) {
			return Types.BLOB;
		} else if (o instanceof Clob) {
			return Types.CLOB;
		} else if (o instanceof Object[]) {
			return Types.ARRAY;
		} else if (o instanceof StatementBinder) {
			return Types.JAVA_OBJECT;
		}
		else {
			// Value for objects that match no branch; getJavaClassName has no case for it and
			// returns "", so getColumnClassName reports "Unknown Column Class Name".
			return -80298029;
		}
	}

}
