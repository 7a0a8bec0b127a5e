/*
 * Represents a JDBC type code as a named object. The constants cover the java.sql.Types codes used
 * here, each flagged as numeric or not. Codes outside that set are created at run time under a
 * category string and kept in the static categories map. fromCode resolves a code against the
 * constants; when it returns null, callers use register and then findInCategory to get the
 * run-time instance for that code and category, which is never numeric.
 */
package com.valsalia.sql.metadata2;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JdbcType {
	public final int code;

	public final String name;

	/**
	 * True for the integer, decimal, floating, bit and boolean constants; always false for
	 * category types.
	 */
	public final boolean numeric;

	private String category = null; // null => jdbc type, otherwise a user-defined
									// category

	private static HashMap categories = new HashMap();

	/**
	 * Each constant takes its code from java.sql.Types and leaves category null, which matches and
	 * fromCode rely on.
	 */
	public static final JdbcType arrayType = new JdbcType(Types.ARRAY, "ARRAY", false);

	public static final JdbcType bigintType = new JdbcType(Types.BIGINT, "BIGINT", true);

	public static final JdbcType binaryType = new JdbcType(Types.BINARY, "BINARY", false);

	public static final JdbcType bitType = new JdbcType(Types.BIT, "BIT", true);

	public static final JdbcType blobType = new JdbcType(Types.BLOB, "BLOB", false);

	public static final JdbcType booleanType = new JdbcType(Types.BOOLEAN, "BOOLEAN", true);

	public static final JdbcType charType = new JdbcType(Types.CHAR, "CHAR", false);

	public static final JdbcType clobType = new JdbcType(Types.CLOB, "CLOB", false);

	public static final JdbcType floatType = new JdbcType(Types.FLOAT, "FLOAT", true);

	public static final JdbcType datalinkType = new JdbcType(Types.DATALINK, "DATALINK", false);

	public static final JdbcType dateType = new JdbcType(Types.DATE, "DATE", false);

	public static final JdbcType decimalType = new JdbcType(Types.DECIMAL, "DECIMAL", true);

	public static final JdbcType distinctType = new JdbcType(Types.DISTINCT, "DISTINCT", false);

	public static final JdbcType doubleType = new JdbcType(Types.DOUBLE, "DOUBLE", true);

	public static final JdbcType integerType = new JdbcType(Types.INTEGER, "INTEGER", true);

	public static final JdbcType javaObjectType = new JdbcType(Types.JAVA_OBJECT, "JAVA_OBJECT", false);

	public static final JdbcType longVarbinaryType = new JdbcType(Types.LONGVARBINARY, "LONGVARBINARY", false);

	public static final JdbcType longVarcharType = new JdbcType(Types.LONGVARCHAR, "LONGVARCHAR", false);

	public static final JdbcType nullType = new JdbcType(Types.NULL, "NULL", false);

	public static final JdbcType numericType = new JdbcType(Types.NUMERIC, "NUMERIC", true);

	public static final JdbcType otherType = new JdbcType(Types.OTHER, "OTHER", false);

	public static final JdbcType realType = new JdbcType(Types.REAL, "REAL", true);

	public static final JdbcType refType = new JdbcType(Types.REF, "REF", false);

	public static final JdbcType smallintType = new JdbcType(Types.SMALLINT, "SMALLINT", true);

	public static final JdbcType structType = new JdbcType(Types.STRUCT, "STRUCT", false);

	public static final JdbcType timeType = new JdbcType(Types.TIME, "TIME", false);

	public static final JdbcType timestampType = new JdbcType(Types.TIMESTAMP, "TIMESTAMP", false);

	public static final JdbcType tinyintType = new JdbcType(Types.TINYINT, "TINYINT", true);

	public static final JdbcType varbinaryType = new JdbcType(Types.VARBINARY, "VARBINARY", false);

	public static final JdbcType varcharType = new JdbcType(Types.VARCHAR, "VARCHAR", false);

	private JdbcType(int code, String name, boolean numeric) {
		this.code = code;
		this.name = name;
		this.numeric = numeric;
	}

	/**
	 * Adds itself to the list for its category, creating the list on first use, so constructing is
	 * the registration. Callers go through register so that a code appears at most once per
	 * category.
	 */
	private JdbcType(int code, String name, String category) {
		this.code = code;
		this.name = name;
		this.category = category;
		this.numeric = false;
		List types = (List) categories.get(category);
		if (types == null) {
			types = new ArrayList();
			categories.put(category, types);
		}
		types.add(this);
	}

	/**
	 * Identity is checked first; otherwise both category references must be the same object and
	 * the codes equal. For two built-in constants both categories are null, so this compares codes
	 * only. A constant never matches a type created with a non-null category.
	 */
	public boolean matches(JdbcType type) {
		if (this == type)
			return true;
		if (category == type.category && code == type.code)
			return true;
		return false;
	}

	/**
	 * Creates the type only when findInCategory has nothing for this code and category, so a later
	 * call with a different name for the same code keeps the first name.
	 */
	protected static void register(int code, String name, String category) {
		if(findInCategory(code, category) == null)
			new JdbcType(code, name, category);
	}

	/**
	 * Linear search of the category's list; returns null when the category was never registered or
	 * holds no type with this code.
	 */
	public static JdbcType findInCategory(int code, String category) {
		List types = (List) categories.get(category);
		if (types == null)
			return null;
		for (int i = 0; i < types.size(); i++) {
			JdbcType type = (JdbcType) types.get(i);
			if (type.code == code)
				return type;
		}
		return null;
	}

	/**
	 * Compares the code against each constant in turn and returns the first match. Null means the
	 * code is not one of the built-in constants, and ColumnInfo treats that as the signal to
	 * register a category type.
	 */
	public static JdbcType fromCode(int code) {
		if (arrayType.code == code)
			return arrayType;
		if (bigintType.code == code)
			return bigintType;
		if (binaryType.code == code)
			return binaryType;
		if (bitType.code == code)
			return bitType;
		if (blobType.code == code)
			return blobType;
		if (booleanType.code == code)
			return booleanType;
		if (charType.code == code)
			return charType;
		if (clobType.code == code)
			return clobType;
		if (floatType.code == code)
			return floatType;
		if (datalinkType.code == code)
			return datalinkType;
		if (dateType.code == code)
			return dateType;
		if (decimalType.code == code)
			return decimalType;
		if (distinctType.code == code)
			return distinctType;
		if (doubleType.code == code)
			return doubleType;
		if (integerType.code == code)
			return integerType;
		if (javaObjectType.code == code)
			return javaObjectType;
		if (bigintType.code == code)
			return bigintType;
		if (longVarbinaryType.code == code)
			return longVarbinaryType;
		if (longVarcharType.code == code)
			return longVarcharType;
		if (nullType.code == code)
			return nullType;
		if (numericType.code == code)
			return numericType;
		if (otherType.code == code)
			return otherType;
		if (realType.code == code)
			return realType;
		if (refType.code == code)
			return refType;
		if (smallintType.code == code)
			return smallintType;
		if (structType.code == code)
			return structType;
		if (timeType.code == code)
			return timeType;
		if (timestampType.code == code)
			return timestampType;
		if (tinyintType.code == code)
			return tinyintType;
		if (varbinaryType.code == code)
			return varbinaryType;
		if (varcharType.code == code)
			return varcharType;
		return null;
	}
}
