package com.valsalia.sql.common;

import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Type facts of columns, and the streams, large objects and URLs a result set hands out for a
 * value.
 */
public final class LobConverter {
	private LobConverter() {
	}

	/**
	 * The type of an evaluated expression, as a condition is checked to be boolean: a value
	 * reference's type code (DbValue), -80298029 for any other expression node, whose type is known
	 * only when it runs, else the value's type.
	 */
	public static int typeOf(Object evaluated) {
		if (evaluated instanceof com.valsalia.data.DbValue)
			return ((com.valsalia.data.DbValue) evaluated).getTypeCode();
		if (!com.valsalia.data.RowUtil.isConstantValue(evaluated))
			return -80298029;
		return getSqlType(evaluated);
	}

	/**
	 * The type of a result set's raw column entry: a Column gives its own type, other values the
	 * type their class stands for.
	 */
	public static int getSqlType(Object raw) {
		if (raw instanceof Column) {
			return ((Column) raw).getType();
		} else if (raw instanceof String || raw instanceof char[]) {
			return Types.VARCHAR;
		} else if (raw instanceof byte[]) {
			return Types.VARBINARY;
		} else if (raw instanceof Integer) {
			return Types.INTEGER;
		} else if (raw instanceof Long) {
			return Types.BIGINT;
		} else if (raw instanceof Short) {
			return Types.SMALLINT;
		} else if (raw instanceof Byte) {
			return Types.TINYINT;
		} else if (raw instanceof Float) {
			return Types.REAL;
		} else if (raw instanceof Double) {
			return Types.DOUBLE;
		} else if (raw instanceof java.math.BigDecimal) {
			return Types.DECIMAL;
		} else if (raw instanceof Boolean) {
			return Types.BOOLEAN;
		} else if (raw instanceof java.sql.Timestamp) {
			return Types.TIMESTAMP;
		} else if (raw instanceof java.sql.Time) {
			return Types.TIME;
		} else if (raw instanceof java.util.Date) {
			return Types.DATE;
		} else if (raw instanceof Character) {
			return 1115;
		} else if (raw instanceof Blob) {
			return Types.BLOB;
		} else if (raw instanceof Clob) {
			return Types.CLOB;
		} else if (raw == null) {
			return Types.NULL;
		}
		return Types.JAVA_OBJECT;
	}

	/**
	 * The class name of a raw entry that is not a Column: that of its type.
	 */
	public static String getTypeClassName(Object raw) {
		return getTypeClassName(getSqlType(raw));
	}

	/**
	 * The class of the values getObject gives for a type.
	 */
	public static String getTypeClassName(int type) {
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case 1132:
		case 1133:
			return "java.lang.String";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case 1114:
		case 1117:
			return "[B";
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
			return "java.lang.Byte";
		case Types.SMALLINT:
		case 1116:
			return "java.lang.Short";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case 1115:
			return "java.lang.Character";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		default:
			return "java.lang.Object";
		}
	}

	public static boolean isSignedType(int type) {
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
		case 1116:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The column's precision when it has one, else the digits or characters its type holds at
	 * most.
	 */
	public static int getPrecision(int type, Column column) {
		if (column.getPrecision() > 0) {
			return column.getPrecision();
		}
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
		case 1116:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 19;
		case Types.REAL:
			return 7;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 15;
		case 1112:
			return 19;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 8;
		case Types.TIMESTAMP:
			return 23;
		default:
			return column.getDisplaySize();
		}
	}

	/**
	 * The column's scale for decimal types, 4 for currency, 0 for the rest.
	 */
	public static int getScale(int type, Column column) {
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
			return column.getScale();
		case 1112:
			return 4;
		default:
			return 0;
		}
	}

	private static String text(Object value, String charset) throws SQLException {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		return Equality.toStringValue(value, charset);
	}

	private static InputStream encoded(Object value, String charset, String streamCharset) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof InputStream) {
			return (InputStream) value;
		}
		try {
			return new ByteArrayInputStream(text(value, charset).getBytes(streamCharset));
		} catch (UnsupportedEncodingException e) {
			throw ErrorFactory.create(e, 139264);
		}
	}

	/**
	 * The text as two bytes a character, high byte first.
	 */
	public static InputStream toUnicodeStream(Object value, String charset) throws SQLException {
		return encoded(value, charset, "UTF-16BE");
	}

	public static InputStream toAsciiStream(Object value, String charset) throws SQLException {
		return encoded(value, charset, "US-ASCII");
	}

	public static Reader toCharacterStream(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof Reader) {
			return (Reader) value;
		} else if (value instanceof Clob) {
			return ((Clob) value).getCharacterStream();
		}
		return new StringReader(text(value, charset));
	}

	public static Blob toBlob(Object value, String charset) throws SQLException {
		if (value == null || value instanceof Blob) {
			return (Blob) value;
		}
		return new SerialBlob(Equality.toBytes(value, charset));
	}

	public static Clob toClob(Object value, String charset) throws SQLException {
		if (value == null || value instanceof Clob) {
			return (Clob) value;
		}
		return new SerialClob(text(value, charset).toCharArray());
	}

	public static URL toURL(Object value, String charset) throws SQLException {
		if (value == null || value instanceof URL) {
			return (URL) value;
		}
		try {
			return new URL(text(value, charset).trim());
		} catch (MalformedURLException e) {
			throw ErrorFactory.create(e, 139264);
		}
	}
}
