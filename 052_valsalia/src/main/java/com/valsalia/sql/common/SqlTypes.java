/*
 * Static helpers that map java.sql.Types codes and the extra codes 1112 to 1117 (1112 being
 * currency) to SQL type names, Java class names, precision, scale and support or numeric flags,
 * and that detect a SQL type from a Java value. ColumnInfo takes its class name from
 * getJavaClassName, and getColumnClassName picks between a ColumnInfo and a plain value.
 * isEvaluationValid checks the system clock against a fixed window.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.SystemClock;
import com.valsalia.global.TypedObject;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;

public final class SqlTypes {

	/**
	 * Both bounds are computed once at class load with the deprecated year, month and day Date
	 * constructor, so they follow the JVM's default time zone.
	 */
	private static final long EVAL_START = (new Date(107, 5, 25)).getTime();

	private static final long EVAL_END = (new Date(107, 7, 25)).getTime();

	public static final boolean isEvaluationValid() {
		long time = SystemClock.currentTime();
		// Both bounds are inclusive; outside them a notice goes to the DriverManager log stream,
		// or to standard output when none is set, and false is returned.
		if (time < EVAL_START || time > EVAL_END) {
			PrintStream out = DriverManager.getLogStream();
			if (out == null) {
				out = System.out;
			}
			out
					.println("Evaluation period over, please consider ordering a commercial version of this production!");
			return false;
		}
		return true;
	}

	public static final boolean isNumericType(int type) {
		switch (type) {
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112: // currency
			return true;
		case 1116:
			return false;

		default:
			return false;
		}
	}

	/**
	 * A positive display size on the column overrides every type default; otherwise INTEGER gives
	 * 10 and SMALLINT 5, while NUMERIC or DECIMAL give 16 with no column or else the column's
	 * scale value.
	 */
	public static int getPrecision(int type, ColumnInfo column) {
		if (column != null) {
			int precision = column.getDisplaySize();
			if (precision > 0) {
				return precision;
			}
		}
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
			return 0;
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (column == null) {
				return 16;
			}
			return column.getScale();
		case Types.INTEGER:
			return 10;
		case Types.SMALLINT:
			return 5;
		case Types.FLOAT:
			return 16;
		case Types.REAL:
			return 8;
		case Types.DOUBLE:
			return 16;
		case 1112: // currency
			return 16;
		default:
			return 0;
		}
	}

	/**
	 * Unlike getPrecision, the display size is ignored; NUMERIC and DECIMAL read the column's
	 * length, or 16 without a column, and currency always has scale 2.
	 */
	public static int getScale(int type, ColumnInfo column) {
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
			return 0;
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (column == null) {
				return 16;
			}
			return column.getLength();
		case Types.INTEGER:
			return 0;
		case Types.SMALLINT:
			return 0;
		case Types.FLOAT:
			return 16;
		case Types.REAL:
			return 8;
		case Types.DOUBLE:
			return 16;
		case 1112: // currency
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Example: INTEGER with autoincrement set gives "INTEGER AUTO_INCREMENT"; an unlisted code
	 * throws from typeNameOf before any suffix is added.
	 */
	public static final String getSqlTypeName(int type, boolean autoincrement)
			throws SQLException {
		String name = typeNameOf(type);
		if (autoincrement)
			name = name + " AUTO_INCREMENT";
		return name;
	}

	/**
	 * BIT and BOOLEAN share the name BOOLEAN, and 1116 is reported as SMALLINT; any code not
	 * listed raises an SQLException that quotes the code.
	 */
	private static final String typeNameOf(int spt) throws SQLException {
		switch (spt) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
			return "TINYINT";
		case Types.BIGINT:
			return "BIGINT";
		case Types.LONGVARBINARY:
			return "LONGVARBINARY";
		case Types.VARBINARY:
			return "VARBINARY";
		case Types.BINARY:
			return "BINARY";
		case Types.LONGVARCHAR:
			return "LONGVARCHAR";
		case Types.NULL:
			return "NULL";
		case Types.CHAR:
			return "CHAR";
		case Types.NUMERIC:
			return "NUMERIC";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.INTEGER:
			return "INTEGER";
		case Types.SMALLINT:
		case 1116:
			return "SMALLINT";
		case Types.FLOAT:
			return "FLOAT";
		case Types.REAL:
			return "REAL";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.VARCHAR:
			return "VARCHAR";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.OTHER:
			return "OTHER";
		case 1112:
			return "CURRENCY";
		case 1113:
			return "GRAPHICS";
		case 1114:
			return "OLE";
		case 1115:
			return "CHARACTER";
		case 1117:
			return "GUID";
		case Types.JAVA_OBJECT:
			return "JAVA_OBJECT";
		case Types.DISTINCT:
			return "DISTINCT";
		case Types.STRUCT:
			return "STRUCT";
		case Types.ARRAY:
			return "ARRAY";
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		case Types.REF:
			return "REF";
		default:
			throw SQLState.SQLException(
					"An unkown sql type: " + spt, 139264);
		}
	}

	/**
	 * Lists the supported codes; every other code, such as LONGVARCHAR, LONGVARBINARY, BLOB, CLOB,
	 * OTHER and 1113, 1114 and 1117, counts as unsupported.
	 */
	public static final boolean isUnsupportedType(int type) {
		switch (type) {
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

		default:
			return true;
		}
	}

	/**
	 * Returns null for OTHER, DISTINCT, STRUCT, ARRAY and REF, but an empty string for any
	 * unlisted code, BOOLEAN included, as well as for the -80298029 that detectSqlType gives
	 * unknown values.
	 */
	public static final String getJavaClassName(int type) {
		switch (type) {
		case Types.BIT:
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
		default:
			return "";
		}
	}

	/**
	 * For a plain value the detected type is mapped, and an empty name, as for an unrecognised
	 * object's -80298029, becomes the text Unknown Column Class Name.
	 */
	public static final String getColumnClassName(Object rowValue) {
		if (rowValue instanceof ColumnInfo) {
			return ((ColumnInfo) rowValue).getColumnClassName();
		} else {
			String name = getJavaClassName(getSqlType(rowValue));
			if (name.length() == 0) {
				return "Unknown Column Class Name";
			}
			return name;
		}
	}

	public static final int getSqlType(Object obj) {
		if (obj instanceof TypedObject) {
			return ((TypedObject) obj).getSqlType();
		} else {
			return detectSqlType(obj);
		}
	}

	/**
	 * Calls detectSqlType directly, so a TypedObject's own type is ignored here, then widens
	 * TINYINT, SMALLINT and 1116 to INTEGER; a Short gives INTEGER while a Long stays BIGINT.
	 */
	public static final int getNormalizedSqlType(Object obj) {
		int sourceSqlType = detectSqlType(obj);
		switch (sourceSqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case 1116:
			return Types.INTEGER;
		default:
			return sourceSqlType;
		}
	}

	/**
	 * The order of tests matters: java.sql.Date and Time are checked before the general Date case,
	 * so a java.sql.Timestamp or a plain java.util.Date maps to TIMESTAMP. A Number with no
	 * specific match, such as Double, maps to DOUBLE, and a StringBuffer counts as VARCHAR while a
	 * StringBuilder does not.
	 */
	public static final int detectSqlType(Object obj) {
		if (obj == null)
			return Types.NULL;
		if (obj instanceof String || obj instanceof StringBuffer)
			return Types.VARCHAR;
		if (obj instanceof Boolean)
			return Types.BIT;
		if (obj instanceof Date) {
			if (obj instanceof java.sql.Date)
				return Types.DATE;
			if (obj instanceof Time)
				return Types.TIME;
			return Types.TIMESTAMP;
		}
		if (obj instanceof Number) {
			if (obj instanceof Float)
				return Types.REAL;
			if (obj instanceof Long)
				return Types.BIGINT;
			if (obj instanceof Integer)
				return Types.INTEGER;
			if (obj instanceof Byte)
				return Types.TINYINT;
			if (obj instanceof Short)
				return Types.SMALLINT;
			if (obj instanceof Integer)
				return Types.INTEGER;
			// Money is only tested inside the Number branch, so it maps to 1112 only when it is
			// also a Number.
			if (obj instanceof Money)
				return 1112;
			if (obj instanceof BigDecimal || obj instanceof BigInteger)
				return Types.NUMERIC;
			return Types.DOUBLE;
		}
		if (obj instanceof byte[])
			return Types.BINARY;
		if (obj instanceof char[])
			return Types.LONGVARCHAR;
		if (obj instanceof Character)
			return 1115;
		if (obj instanceof Blob)
			return Types.BLOB;
		if (obj instanceof Clob)
			return Types.CLOB;

		// no matching SQL type
		return -80298029;
	}
}
