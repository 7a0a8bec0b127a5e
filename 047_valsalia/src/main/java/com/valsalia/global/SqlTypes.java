package com.valsalia.global;

import java.sql.Types;

/**
 * The driver's own type codes as JDBC reports them (AbstractTableCursor's column rows of
 * DatabaseMetaData.getColumns): the family's type names give their java.sql.Types, currency
 * (1112) DECIMAL, graphics and OLE (1113, 1114) LONGVARBINARY, the character (1115) CHAR, the small
 * integer (1116) SMALLINT, the GUID (1117, read as bytes) BINARY, the object (1118) JAVA_OBJECT,
 * the long texts (1132, 1133) LONGVARCHAR; JDBC's own codes stay. Written from its caller.
 */
public final class SqlTypes {
	/** The column size of a column without a bound (long texts, LOBs, OLE). */
	public static final Integer UNLIMITED = Integer.valueOf(Integer.MAX_VALUE);

	private SqlTypes() {
	}

	public static int toJdbcType(int sqlType) {
		switch (sqlType) {
		case 1112:
			return Types.DECIMAL;
		case 1113:
		case 1114:
			return Types.LONGVARBINARY;
		case 1115:
			return Types.CHAR;
		case 1116:
			return Types.SMALLINT;
		case 1117:
			return Types.BINARY;
		case 1118:
			return Types.JAVA_OBJECT;
		case 1132:
		case 1133:
			return Types.LONGVARCHAR;
		default:
			return sqlType;
		}
	}
}
