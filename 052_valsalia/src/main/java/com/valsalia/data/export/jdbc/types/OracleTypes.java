/*
 * Registry of Oracle column types, built once through getInstance. The static block creates each
 * DataType from a template and a numeric code, with optional size, scale, nullability and
 * searchability settings, and the private constructor registers them all. TypeFactory.forDbType
 * has no branch for DbType.ORACLE and returns null for it, so this registry is reached through
 * getInstance from within this package. The codes match SqlTypeCodes, including the ORACLE_*
 * values -101 to -104 for the time zone and interval types.
 */
package com.valsalia.data.export.jdbc.types;

public class OracleTypes extends AbstractTypeRegistry
{
	public static DataType		BFILE;

	public static DataType		BLOB;

	public static DataType		CHAR;

	public static DataType		CHAR_CHAR_LENGTH;

	public static DataType		CLOB;

	public static DataType		DATE;

	public static DataType		DOUBLE_PRECISION;

	public static DataType		FLOAT;

	public static DataType		INTEGER;

	public static DataType		INTERVAL_DAY_SECOND;

	public static DataType		INTERVAL_YEAR_MONTH;

	public static DataType		LONG;

	public static DataType		LONG_RAW;

	public static DataType		MLSLABEL;

	public static DataType		NCHAR;

	public static DataType		NCLOB;

	public static DataType		NUMBER;

	public static DataType		NVARCHAR2;

	public static DataType		RAW;

	public static DataType		REAL;

	public static DataType		ROWID;

	public static DataType		TIMESTAMP;

	public static DataType		TIMESTAMP_WITH_TIME_ZONE;

	public static DataType		TIMESTAMP_WITH_LOCAL_TIME_ZONE;

	public static DataType		UROWID;

	public static DataType		VARCHAR2;

	public static DataType		VARCHAR2_CHAR;

	private static AbstractTypeRegistry	instance								= null;

	private static String		productName							   = "ORACLE";

	/**
	 * All fields are already assigned here, because static initialization completes before
	 * getInstance can construct the instance.
	 */
	private OracleTypes()
	{
		super();
		registerTypes();
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	protected final static AbstractTypeRegistry getInstance()
	{
		if (instance != null)
		{
			return instance;
		}

		instance = new OracleTypes();
		return instance;
	}

	public void registerTypes()
	{
		// Skipped when typesByName already holds entries, so repeated calls add nothing.
		if (this.typesByName.size() == 0)
		{
			register(VARCHAR2_CHAR);
			register(VARCHAR2);
			register(UROWID);
			register(TIMESTAMP_WITH_LOCAL_TIME_ZONE);
			register(TIMESTAMP_WITH_TIME_ZONE);
			register(TIMESTAMP);
			register(ROWID);
			register(REAL);
			register(RAW);
			register(NVARCHAR2);
			register(NUMBER);
			register(NCLOB);
			register(NCHAR);
			register(MLSLABEL);
			register(LONG_RAW);
			register(LONG);
			register(INTERVAL_YEAR_MONTH);
			register(INTERVAL_DAY_SECOND);
			register(INTEGER);
			register(FLOAT);
			register(DOUBLE_PRECISION);
			register(DATE);
			register(CLOB);
			register(CHAR_CHAR_LENGTH);
			register(CHAR);
			register(BLOB);
			register(BFILE);
		}
	}

	static
	{
		// BFILE is the only type here marked not searchable, and it is also flagged caseSensitive.
		BFILE = new DataType("BFILE", -13);
		BFILE.setSearchable(false);
		BFILE.caseSensitive = true;
		BLOB = new DataType("BLOB", 2004);
		CHAR = new DataType("CHAR(?)", 1);
		CHAR.setSizeRange(1, 2000);
		CHAR.setNullability(2);
		CHAR_CHAR_LENGTH = new DataType("CHAR(? CHAR)", 1);
		CHAR_CHAR_LENGTH.setSizeRange(1, 2000);
		CHAR_CHAR_LENGTH.setNullability(2);
		CLOB = new DataType("CLOB", 2005);
		DATE = new DataType("DATE", 91);
		// DOUBLE_PRECISION and FLOAT share code 6 and the size range 1 to 126. They differ only in
		// name and in the nullability value.
		DOUBLE_PRECISION = new DataType("DOUBLE PRECISION", 6);
		DOUBLE_PRECISION.setSizeRange(1, 126);
		DOUBLE_PRECISION.setNullability(1);
		FLOAT = new DataType("FLOAT", 6);
		FLOAT.setSizeRange(1, 126);
		FLOAT.setNullability(3);
		INTEGER = new DataType("INTEGER", 4);
		// INTERVAL_DAY_SECOND's template holds two '?', and the type gets both a size range and a
		// scale range of 0 to 9. INTERVAL_YEAR_MONTH's template holds one '?', and the type gets
		// only a size range.
		INTERVAL_DAY_SECOND = new DataType("INTERVAL DAY(?)  TO SECOND (?)", -104);
		INTERVAL_DAY_SECOND.setSizeRange(0, 9);
		INTERVAL_DAY_SECOND.setScaleRange(0, 9);
		INTERVAL_DAY_SECOND.setNullability(15);
		INTERVAL_YEAR_MONTH = new DataType("INTERVAL  YEAR(?) TO MONTH", -103);
		INTERVAL_YEAR_MONTH.setSizeRange(0, 9);
		INTERVAL_YEAR_MONTH.setNullability(3);
		LONG = new DataType("LONG", -1);
		LONG_RAW = new DataType("LONG RAW", -4);
		MLSLABEL = new DataType("MLSLABEL", -3);
		// MLSLABEL gets a size range of 2 to 5 but no setNullability call.
		MLSLABEL.setSizeRange(2, 5);
		NCHAR = new DataType("NCHAR", 1);
		NCHAR.setSizeRange(1, 1000);
		NCHAR.setNullability(2);
		NCLOB = new DataType("NCLOB", 2005);
		NUMBER = new DataType("NUMBER", 3);
		NUMBER.setSizeRange(1, 38);
		// NUMBER's scale range runs from -84 to 127, so a negative scale, or one above the maximum
		// size of 38, still falls inside it.
		NUMBER.setScaleRange(-84, 127);
		NUMBER.setNullability(11);
		NVARCHAR2 = new DataType("NVARCHAR2", 12);
		NVARCHAR2.setSizeRange(1, 2000);
		NVARCHAR2.setNullability(2);
		RAW = new DataType("RAW", -2);
		RAW.setSizeRange(1, 2000);
		RAW.setNullability(2);
		REAL = new DataType("REAL", 7);
		REAL.setSizeRange(1, 63);
		ROWID = new DataType("ROWID", -8);
		// TIMESTAMP and the two time zone variants allow a size of 0, the low end of their 0 to 9
		// range.
		TIMESTAMP = new DataType("TIMESTAMP", 93);
		TIMESTAMP.setSizeRange(0, 9);
		TIMESTAMP.setNullability(3);
		TIMESTAMP_WITH_TIME_ZONE = new DataType("TIMESTAMP (?) WITH TIME ZONE", -101);
		TIMESTAMP_WITH_TIME_ZONE.setSizeRange(0, 9);
		TIMESTAMP_WITH_TIME_ZONE.setNullability(2);
		TIMESTAMP_WITH_LOCAL_TIME_ZONE = new DataType("TIMESTAMP (?) WITH LOCAL TIME ZONE", -102);
		TIMESTAMP_WITH_LOCAL_TIME_ZONE.setSizeRange(0, 9);
		TIMESTAMP_WITH_LOCAL_TIME_ZONE.setNullability(2);
		// UROWID uses 1111, SqlTypeCodes.OTHER.
		UROWID = new DataType("UROWID", 1111);
		UROWID.setSizeRange(1, 4000);
		UROWID.setNullability(2);
		VARCHAR2 = new DataType("VARCHAR2(?)", 12);
		VARCHAR2.setSizeRange(1, 4000);
		VARCHAR2.setNullability(2);
		VARCHAR2_CHAR = new DataType("VARCHAR2(? CHAR)", 12);
		VARCHAR2_CHAR.setSizeRange(1, 4000);
		VARCHAR2_CHAR.setNullability(2);
	}
}
