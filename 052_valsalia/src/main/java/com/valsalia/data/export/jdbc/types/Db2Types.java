/*
 * Lazily built registry of DB2 column types. A static block creates each DataType from a template
 * and a numeric code equal to the matching SqlTypeCodes constant, plus size, scale and nullability
 * settings, and the single instance registers them all when it is constructed. TypeFactory hands
 * this registry out for DbType.DB2. The static block runs at class initialization, before
 * getInstance can execute, so every field is already set when the constructor adjusts BLOB, CLOB
 * and DBCLOB.
 */
package com.valsalia.data.export.jdbc.types;

public class Db2Types extends AbstractTypeRegistry {
	public static DataType BIGINT;
	public static DataType BLOB;
	public static DataType CHAR;
	public static DataType CHAR_FOR_BIT_DATA;
	public static DataType CLOB;
	public static DataType DATE;
	public static DataType DBCLOB;
	public static DataType DECIMAL;
	public static DataType DOUBLE;
	public static DataType FLOAT;
	public static DataType GRAPHIC;
	public static DataType INTEGER;
	public static DataType LONG_VARCHAR;
	public static DataType LONG_VARCHAR_FOR_BIT_DATA;
	public static DataType LONG_VARGRAPHIC;
	public static DataType REAL;
	public static DataType SMALLINT;
	public static DataType TIME;
	public static DataType TIMESTAMP;
	public static DataType VARCHAR;
	public static DataType VARCHAR_FOR_BIT_DATA;
	public static DataType VARGRAPHIC;
	public static DataType XML;
	private static AbstractTypeRegistry instance = null;
	private static String productName = "DB2";

	/**
	 * Creates the instance on the first call and returns that same object afterwards. The
	 * constructor is private, so this is the way to obtain one.
	 */
	protected final static AbstractTypeRegistry getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		instance = new Db2Types();
		return instance;
	}

	private Db2Types()
	{
		// These three size ranges are set here rather than in the static block, so they take
		// effect only once the first instance is built. DBCLOB's upper limit 0x3FFFFFFF is
		// 1073741823.
		BLOB.setSizeRange(1, Integer.MAX_VALUE);
		BLOB.setNullability(2);
		CLOB.setSizeRange(1, Integer.MAX_VALUE);
		CLOB.setNullability(2);
		DBCLOB.setSizeRange(1, 0x3FFFFFFF);
		DBCLOB.setNullability(2);
		registerTypes();
	}

	/**
	 * The emptiness check on typesByName keeps a repeat call from registering every type a second
	 * time.
	 */
	public void registerTypes()
	{
		if (this.typesByName.size() == 0)
		{
			register(INTEGER);
			register(SMALLINT);
			register(BIGINT);
			register(REAL);
			register(FLOAT);
			register(DOUBLE);
			register(DECIMAL);
			register(CHAR_FOR_BIT_DATA);
			register(CHAR);
			register(VARCHAR_FOR_BIT_DATA);
			register(VARCHAR);
			register(LONG_VARCHAR_FOR_BIT_DATA);
			register(LONG_VARCHAR);
			register(GRAPHIC);
			register(VARGRAPHIC);
			register(LONG_VARGRAPHIC);
			register(DATE);
			register(TIMESTAMP);
			register(TIME);
			register(BLOB);
			register(CLOB);
			register(DBCLOB);
			register(XML);
		}
	}

	static
	{
		// Several templates share a code: VARCHAR, GRAPHIC, VARGRAPHIC, both LONG VARCHAR forms
		// and LONG VARGRAPHIC all use 12, CLOB and DBCLOB both use 2005, and XML uses -1. The code
		// alone therefore does not identify a type.
		BIGINT = new DataType("BIGINT", -5);
		BLOB = new DataType("BLOB(?)", 2004);
		CHAR = new DataType("CHARACTER(?)", 1);
		CHAR.setSizeRange(1, 254);
		CHAR.setNullability(2);
		CHAR_FOR_BIT_DATA = new DataType("CHARACTER(?) FOR BIT DATA", 1);
		CHAR_FOR_BIT_DATA.setSizeRange(1, 254);
		CHAR_FOR_BIT_DATA.setNullability(2);
		CLOB = new DataType("CLOB(?)", 2005);
		DATE = new DataType("DATE", 91);
		DBCLOB = new DataType("DBCLOB(?)", 2005);
		DECIMAL = new DataType("DECIMAL", 3);
		DECIMAL.setSizeRange(1, 31);
		DECIMAL.setScaleRange(0, 31);
		DECIMAL.setNullability(11);
		// DECIMAL is the only type in this registry given a validator. Its size and scale ranges
		// are both 0 or 1 up to 31.
		DECIMAL.setValidator(new Db2DecimalValidator());
		DOUBLE = new DataType("DOUBLE", 8);
		FLOAT = new DataType("FLOAT", 6);
		FLOAT.setSizeRange(1, 53);
		FLOAT.setNullability(3);
		GRAPHIC = new DataType("GRAPHIC(?)", 12);
		GRAPHIC.setSizeRange(1, 127);
		GRAPHIC.setNullability(2);
		INTEGER = new DataType("INTEGER", 4);
		LONG_VARCHAR = new DataType("LONG VARCHAR(?)", 12);
		LONG_VARCHAR.setSizeRange(1, 32700);
		LONG_VARCHAR.setNullability(2);
		LONG_VARCHAR_FOR_BIT_DATA = new DataType("LONG VARCHAR(?) FOR BIT DATA", 12);
		LONG_VARCHAR_FOR_BIT_DATA.setSizeRange(1, 32700);
		LONG_VARCHAR_FOR_BIT_DATA.setNullability(2);
		LONG_VARGRAPHIC = new DataType("LONG VARGRAPHIC(?)", 12);
		TIME = new DataType("TIME", 92);
		TIMESTAMP = new DataType("TIMESTAMP", 93);
		VARCHAR = new DataType("VARCHAR(?)", 12);
		VARCHAR.setSizeRange(1, 32672);
		VARCHAR.setNullability(2);
		VARCHAR_FOR_BIT_DATA = new DataType("VARCHAR(?) FOR BIT DATA", 12);
		VARCHAR_FOR_BIT_DATA.setSizeRange(1, 32672);
		VARCHAR_FOR_BIT_DATA.setNullability(2);
		VARGRAPHIC = new DataType("VARGRAPHIC(?)", 12);
		VARGRAPHIC.setSizeRange(1, 16336);
		VARGRAPHIC.setNullability(2);
		REAL = new DataType("REAL", 7);
		SMALLINT = new DataType("SMALLINT", 5);
		XML = new DataType("XML", -1);
		// XML is the only type here flagged caseSensitive, set directly on the field.
		XML.caseSensitive = true;
	}
}
