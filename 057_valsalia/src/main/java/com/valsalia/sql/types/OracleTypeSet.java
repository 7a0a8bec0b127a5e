/*
 * Lazily created singleton set of vendor column types whose names carry '?' placeholders where a
 * length, precision or number of fractional-second digits goes. SqlType.formatTypeName fills these
 * in place, so VARCHAR2(?) with size 100 gives VARCHAR2(100). The class extends TypeSet directly.
 * Its constructor marks BLOB non-nullable and then registers the types, so getInstance returns a
 * filled set. The static block fixes ranges and flags, disallows literals for BFILE, and makes
 * CLOB and LONG RAW non-nullable.
 */
package com.valsalia.sql.types;

public class OracleTypeSet extends TypeSet{
	private static TypeSet instance=null;
	private static String vendorName="ORACLE";
	private OracleTypeSet(){
		// This runs before registerTypes, so BLOB is already non-nullable when it is added.
		blobType.setNullable(false);
		registerTypes();
	}
	protected final static TypeSet getInstance(){
		if(instance!=null)return instance;
		instance= new OracleTypeSet();
		return instance;
	}
	public void registerTypes(){
		// A non-empty typesByName means registration already ran, so nothing is added a second
		// time.
		if(this.typesByName.size()>0)return;
		this.addType(varchar2CharType);
		this.addType(varchar2Type);
		this.addType(urowidType);
		this.addType(timestampWithLocalTimeZoneType);
		this.addType(timestampWithTimeZoneType);
		this.addType(timestampType);
		this.addType(rowidType);
		this.addType(realType);
		this.addType(rawType);
		this.addType(nvarchar2Type);
		this.addType(numberType);
		this.addType(nclobType);
		this.addType(ncharType);
		this.addType(mlslabelType);
		this.addType(longRawType);
		this.addType(longType);
		this.addType(intervalYearMonthType);
		this.addType(intervalDaySecondType);
		this.addType(integerType);
		this.addType(floatType);
		this.addType(doublePrecisionType);
		this.addType(dateType);
		this.addType(clobType);
		this.addType(charWithCharType);
		this.addType(charWithCharType);
		this.addType(charType);
		this.addType(blobType);
		this.addType(bfileType);
	}
	public static SqlType bfileType=new SqlType("BFILE",SqlTypeCodes.BFILE);
	public static SqlType blobType=new SqlType("BLOB",SqlTypeCodes.BLOB);

	public static SqlType charType=new SqlType("CHAR(?)",SqlTypeCodes.CHAR);
	public static SqlType charWithCharType
			=new SqlType("CHAR(? CHAR)",SqlTypeCodes.CHAR);

	public static SqlType clobType= new SqlType("CLOB",SqlTypeCodes.CLOB);
	public static SqlType dateType=new SqlType("DATE",SqlTypeCodes.DATE);
	public static SqlType doublePrecisionType=new SqlType("DOUBLE PRECISION",SqlTypeCodes.FLOAT);
	public static SqlType floatType= new SqlType("FLOAT",SqlTypeCodes.FLOAT);
	public static SqlType integerType=new SqlType("INTEGER",SqlTypeCodes.INTEGER);
	/**
	 * Both placeholders are filled in order: size 2 and scale 6 give INTERVAL (2) DAY TO SECOND
	 * (6).
	 */
	public static SqlType intervalDaySecondType= new SqlType("INTERVAL (?) DAY TO SECOND (?)",SqlTypeCodes.INTERVAL_DAY_TO_SECOND);
	public static SqlType intervalYearMonthType= new SqlType("INTERVAL (?) YEAR TO MONTH",SqlTypeCodes.INTERVAL_YEAR_TO_MONTH);
	public static SqlType longType= new SqlType("LONG",SqlTypeCodes.LONGVARCHAR);
	public static SqlType longRawType=new SqlType("LONG RAW",SqlTypeCodes.LONGVARBINARY);
	public static SqlType mlslabelType=new SqlType("MLSLABEL",SqlTypeCodes.VARBINARY);
	public static SqlType ncharType=new SqlType("NCHAR",SqlTypeCodes.CHAR);
	public static SqlType nclobType=new SqlType("NCLOB",SqlTypeCodes.CLOB);

	/**
	 * NUMBER maps to the DECIMAL code. Its name has no placeholder, so arguments are appended:
	 * size 10 with scale -2 gives NUMBER(10,-2).
	 */
	public static SqlType numberType= new SqlType("NUMBER",SqlTypeCodes.DECIMAL);
	public static SqlType nvarchar2Type=new SqlType("NVARCHAR2",SqlTypeCodes.VARCHAR);
	public static SqlType rawType=new SqlType("RAW",SqlTypeCodes.BINARY);

	public static SqlType realType=new SqlType("REAL",SqlTypeCodes.REAL);
	public static SqlType rowidType=new SqlType("ROWID",SqlTypeCodes.ROWID);
	public static SqlType timestampType= new SqlType("TIMESTAMP",SqlTypeCodes.TIMESTAMP);

	public static SqlType timestampWithTimeZoneType=new SqlType("TIMESTAMP (?) WITH TIME ZONE",SqlTypeCodes.TIMESTAMP_WITH_TIMEZONE);
	public static SqlType timestampWithLocalTimeZoneType=new SqlType("TIMESTAMP (?) WITH LOCAL TIME ZONE",SqlTypeCodes.TIMESTAMP_WITH_LOCAL_TIMEZONE);

	public static SqlType urowidType= new SqlType("UROWID",SqlTypeCodes.OTHER);

	public static SqlType varchar2Type=new SqlType("VARCHAR2(?)",SqlTypeCodes.VARCHAR);
	public static SqlType varchar2CharType=new SqlType("VARCHAR2(? CHAR)",SqlTypeCodes.VARCHAR);

	static {
		bfileType.setLiteralAllowed(false);
		clobType.setNullable(false);
		longRawType.setNullable(false);		
		numberType.setSize(1,38);
		// A scale range of -84..127 lets negative scales such as -2 pass validate.
		numberType.setScale(-84,127);
		numberType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);
		floatType.setSize(1,126);
		floatType.setFlags(SqlType.FLAG_NO_ARGS+SqlType.FLAG_SIZE);
		doublePrecisionType.setSize(1,126);
		// FLAG_NO_ARGS alone makes formatTypeName return DOUBLE PRECISION unchanged whatever size
		// is passed. The 1..126 range is only visible through getMinSize and getMaxSize.
		doublePrecisionType.setFlags(SqlType.FLAG_NO_ARGS);
		// REAL and MLSLABEL get ranges but keep the default FLAG_NO_ARGS, so their formatted names
		// never carry arguments.
		realType.setSize(1,63);
		// With size 10, CHAR(?) becomes CHAR(10) and CHAR(? CHAR) becomes CHAR(10 CHAR).
		charType.setSize(1, 2000);
		charType.setFlags(SqlType.FLAG_SIZE);
		charWithCharType.setSize(1,2000);
		charWithCharType.setFlags(SqlType.FLAG_SIZE);
		varchar2Type.setSize(1, 4000);
		varchar2Type.setFlags(SqlType.FLAG_SIZE);
		varchar2CharType.setSize(1, 4000);
		varchar2CharType.setFlags(SqlType.FLAG_SIZE);
		ncharType.setSize(1, 1000);
		ncharType.setFlags(SqlType.FLAG_SIZE);
		nvarchar2Type.setSize(1, 2000);
		nvarchar2Type.setFlags(SqlType.FLAG_SIZE);
		rawType.setSize(1, 2000);
		rawType.setFlags(SqlType.FLAG_SIZE);
		mlslabelType.setSize(2, 5);
		urowidType.setSize(1,4000);
		urowidType.setFlags(SqlType.FLAG_SIZE);
		// TIMESTAMP has no placeholder and also allows no arguments, so it formats either as
		// TIMESTAMP or, with 6 digits, as TIMESTAMP(6).
		timestampType.setSize(0, 9);
		timestampType.setFlags(SqlType.FLAG_NO_ARGS+SqlType.FLAG_SIZE);
		// FLAG_SIZE alone means a digit count from 0 to 9 must be given; 3 gives TIMESTAMP (3)
		// WITH TIME ZONE.
		timestampWithTimeZoneType.setSize(0, 9);
		timestampWithTimeZoneType.setFlags(SqlType.FLAG_SIZE);
		timestampWithLocalTimeZoneType.setSize(0, 9);
		timestampWithLocalTimeZoneType.setFlags(SqlType.FLAG_SIZE);
		intervalYearMonthType.setSize(0,9);
		intervalYearMonthType.setFlags(SqlType.FLAG_NO_ARGS+SqlType.FLAG_SIZE);
		intervalDaySecondType.setSize(0,9);
		intervalDaySecondType.setScale(0,9);
		intervalDaySecondType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_SCALE+SqlType.FLAG_NO_ARGS);
	}
}
