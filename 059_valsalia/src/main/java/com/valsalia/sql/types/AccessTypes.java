/*
 * Defines the column types of the Access dialect as static SqlType constants, each sized and
 * flagged by the static block right after it, and registers all twenty of them in one lazily built
 * instance. The AbstractTypeRegistry constructor calls registerTypes, so getInstance returns a
 * registry whose findType and getTypes already see every constant.
 */
package com.valsalia.sql.types;

public class AccessTypes extends AbstractTypeRegistry {
	/**
	 * Cached singleton; null until the first getInstance call.
	 */
	private static TypeRegistry instance = null;

	/**
	 * character string - fixed width
	 */
	public static SqlType CHAR = new SqlType("CHAR", JdbcTypes.CHAR);
	static {
		// format rejects sizes outside 1..254: format(255, UNSET) throws
		// UnsupportedOperationException, while format(40, UNSET) yields CHAR(40).
		CHAR.setSizeRange(1, 254);
		CHAR.setFlags(SqlType.FLAG_SIZE);
	}

	/**
	 * character string - variable length
	 */
	public static SqlType VARCHAR = new SqlType("VARCHAR", JdbcTypes.VARCHAR);
	static {
		VARCHAR.setSizeRange(1, 254);
		VARCHAR.setFlags(SqlType.FLAG_SIZE);
	}

	/**
	 * character string - variable length
	 */
	public static SqlType LONGVARCHAR = new SqlType("LONGVARCHAR",
			JdbcTypes.LONGVARCHAR);
	static {
		LONGVARCHAR.setSizeRange(1, 65534);
		LONGVARCHAR.setFlags(SqlType.FLAG_SIZE);
	}

	public static SqlType NUMERIC = new SqlType("NUMERIC", JdbcTypes.NUMERIC);
	static {
		NUMERIC.setSizeRange(1, 38);
		NUMERIC.setScaleRange(0, 15);
		// FLAG_NO_ARGS allows a bare NUMERIC, and FLAG_SIZE_AND_SCALE makes a sized form need a
		// scale too: format(UNSET, UNSET) gives NUMERIC, format(10, 2) gives NUMERIC(10,2), and
		// format(10, UNSET) throws.
		NUMERIC.setFlags(SqlType.FLAG_SIZE_AND_SCALE | SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
	}

	public static SqlType DECIMAL = new SqlType("DECIMAL", JdbcTypes.DECIMAL);
	static {
		DECIMAL.setSizeRange(1, 38);
		DECIMAL.setScaleRange(0, 15);
		DECIMAL.setFlags(SqlType.FLAG_SIZE_AND_SCALE | SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
	}

	public static SqlType BIT = new SqlType("BIT", JdbcTypes.BOOLEAN);

	public static SqlType INTEGER = new SqlType("INTEGER", JdbcTypes.INTEGER);

	public static SqlType FLOAT = new SqlType("FLOAT", JdbcTypes.FLOAT);
	static {
		FLOAT.setFlags(SqlType.FLAG_NO_ARGS | SqlType.FLAG_SIZE);
	}

	public static SqlType DOUBLE = new SqlType("DOUBLE", JdbcTypes.DOUBLE);

	public static SqlType BINARY = new SqlType("BINARY", JdbcTypes.BINARY);
	static {
		BINARY.setSizeRange(1, Integer.MAX_VALUE);
		BINARY.setFlags(SqlType.FLAG_SIZE);
	}

	/**
	 * Variable length binary <= 255
	 */
	public static SqlType VARBINARY = new SqlType("VARBINARY", JdbcTypes.VARBINARY);
	static {
		VARBINARY.setSizeRange(1, 255);
		VARBINARY.setFlags(SqlType.FLAG_SIZE);
	}

	public static SqlType LONGVARBINARY = new SqlType("LONGVARBINARY",
			JdbcTypes.VARBINARY);
	static {
		LONGVARBINARY.setSizeRange(1, Integer.MAX_VALUE);
		LONGVARBINARY.setFlags(SqlType.FLAG_SIZE);
	}

	public static SqlType DATE = new SqlType("DATE", JdbcTypes.TIMESTAMP);

	public static SqlType TIMESTAMP = new SqlType("TIMESTAMP", JdbcTypes.TIMESTAMP);

	public static SqlType BOOLEAN = new SqlType("BOOLEAN", JdbcTypes.BOOLEAN);

	public static SqlType BLOB = new SqlType("BLOB", JdbcTypes.BLOB);

	public static SqlType CLOB = new SqlType("CLOB", JdbcTypes.CLOB);

	/**
	 * Keyed as OTHERCurrency, since addType strips parentheses and spaces; findType("CURRENCY")
	 * returns StandardTypes.OTHER_CURRENCY instead of this constant.
	 */
	public static SqlType OTHER_CURRENCY = new SqlType("OTHER (Currency)",
			JdbcTypes.OTHER);

	public static SqlType OTHER_GRAPHICS = new SqlType("OTHER (GRAPHICS)",
			JdbcTypes.OTHER);

	public static SqlType JAVA_OBJECT = new SqlType("JAVA_OBJECT",
			JdbcTypes.JAVA_OBJECT);

	private AccessTypes() {
	}

	protected static final TypeRegistry getInstance() {
		if (instance != null) {
			return instance;
		}
		// Construction runs registerTypes through the AbstractTypeRegistry constructor, so the
		// returned instance is already filled.
		instance = new AccessTypes();
		return instance;
	}

	public void registerTypes() {
		// The empty-map guard makes a second call add nothing, instead of appending duplicates to
		// the type list.
		if (typesByName.size() == 0) {
			addType(CHAR);
			addType(VARCHAR);
			addType(LONGVARCHAR);
			addType(NUMERIC);
			addType(DECIMAL);
			addType(BIT);
			addType(INTEGER);
			addType(FLOAT);
			addType(DOUBLE);
			addType(BINARY);
			addType(VARBINARY);
			addType(LONGVARBINARY);
			addType(DATE);
			addType(TIMESTAMP);
			addType(BOOLEAN);
			addType(BLOB);
			addType(CLOB);
			addType(OTHER_CURRENCY);
			addType(OTHER_GRAPHICS);
			addType(JAVA_OBJECT);
		}
	}
}
