package com.valsalia.sql.common;

import java.sql.Types;

/**
 * SQL type names as the driver's getTypeInfo reports them; 1112 to 1114 are the Paradox currency,
 * graphics and OLE types.
 */
public final class TypeNames {
	private TypeNames() {
	}

	public static String typeName(int sqlType, boolean binary) {
		switch (sqlType) {
		case Types.BIT:
			return "BIT";
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
			return "REAL";
		case Types.FLOAT:
			return "FLOAT";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.NUMERIC:
			return "NUMERIC";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.CHAR:
			return binary ? "BINARY" : "CHAR";
		case Types.VARCHAR:
			return binary ? "VARBINARY" : "VARCHAR";
		case Types.LONGVARCHAR:
			return "LONGVARCHAR";
		case Types.BINARY:
			return "BINARY";
		case Types.VARBINARY:
			return "VARBINARY";
		case Types.LONGVARBINARY:
			return "LONGVARBINARY";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		case Types.JAVA_OBJECT:
			return "JAVA_OBJECT";
		case Types.OTHER:
			return "OTHER";
		case Types.NULL:
			return "NULL";
		case 1112:
			return "CURRENCY";
		case 1113:
			return "GRAPHICS";
		case 1114:
			return "OLE";
		default:
			return "UNKNOWN(" + sqlType + ")";
		}
	}
}
