/*
 * Lazily created singleton holding general SQL types as public static SqlType objects, with ranges
 * and flags set in the static block when the class loads. getInstance builds and caches the one
 * instance. The constructor adds no types; addAllTypes fills the set and returns at once if it
 * already has entries. The types, codes and limits match ReducedTypeSet, listed in the same order.
 */
package com.valsalia.sql.types;

public class StandardTypeSet extends TypeSetBase{
	private static TypeSet instance=null;
	private StandardTypeSet(){
						
	}
	/**
	 * The first call constructs the instance and stores it; later calls return that same object.
	 */
	protected final static TypeSet getInstance(){
		if(instance!=null)return instance;
		instance= new StandardTypeSet();
		return instance;
	}
	public void addAllTypes(){
		// A non-empty typesByName means the types were added before, so repeated calls add nothing
		// twice.
		if(this.typesByName.size()>0)return;
		this.addType(charType);
		this.addType(varcharType);
		this.addType(binaryType);
		this.addType(varbinaryType);
		this.addType(numericType);
		this.addType(decimalType);
		this.addType(integerType);
		this.addType(smallintType);
		this.addType(floatType);
		this.addType(realType);
		this.addType(doubleType);
		this.addType(bitType);
		this.addType(booleanType);
		this.addType(dateType);
		this.addType(timeType);
		this.addType(timestampType);
		this.addType(longvarcharType);
		this.addType(longvarbinaryType);

		this.addType(javaObjectType);
		this.addType(clobType);
		this.addType(blobType);
		
		
		this.addType(otherCurrencyType);
		this.addType(otherOleType);
		this.addType(otherGraphicsType);
		
	}
	public static SqlType charType= new SqlType("CHAR",SqlTypeCodes.CHAR);
	public static SqlType varcharType=new SqlType("VARCHAR",SqlTypeCodes.VARCHAR);

	public static SqlType binaryType=new SqlType("BINARY",SqlTypeCodes.BINARY);
	public static SqlType varbinaryType=new SqlType("VARBINARY",SqlTypeCodes.VARBINARY);

	public static SqlType numericType=new SqlType("NUMERIC",SqlTypeCodes.NUMERIC);
	public static SqlType decimalType=new SqlType("DECIMAL",SqlTypeCodes.DECIMAL);
	
	public static SqlType integerType=new SqlType("INTEGER",SqlTypeCodes.INTEGER);
	public static SqlType smallintType=new SqlType("SMALLINT",SqlTypeCodes.SMALLINT);
	/**
	 * FLOAT carries the DOUBLE code and REAL the FLOAT code; BIT below carries the BOOLEAN code.
	 */
	public static SqlType floatType=new SqlType("FLOAT",SqlTypeCodes.DOUBLE);
	public static SqlType realType=new SqlType("REAL",SqlTypeCodes.FLOAT);
	public static SqlType doubleType=new SqlType("DOUBLE",SqlTypeCodes.DOUBLE);
	
	public static SqlType bitType=new SqlType("BIT",SqlTypeCodes.BOOLEAN);
	public static SqlType booleanType=new SqlType("BOOLEAN",SqlTypeCodes.BOOLEAN);
	public static SqlType dateType=new SqlType("DATE",SqlTypeCodes.DATE);
	public static SqlType timeType=new SqlType("TIME",SqlTypeCodes.TIME);
	public static SqlType timestampType=new SqlType("TIMESTAMP",SqlTypeCodes.TIMESTAMP);

	public static SqlType longvarcharType=new SqlType("LONGVARCHAR",SqlTypeCodes.LONGVARCHAR);
	public static SqlType longvarbinaryType= new SqlType("LONGVARBINARY",SqlTypeCodes.LONGVARBINARY);
	public static SqlType javaObjectType=new SqlType("JAVA OBJECT",SqlTypeCodes.JAVA_OBJECT);
	public static SqlType clobType=new SqlType("CLOB",SqlTypeCodes.CLOB);
	public static SqlType blobType=new SqlType("BLOB",SqlTypeCodes.BLOB);
	
	public static SqlType otherCurrencyType=new SqlType("OTHER (Currency)",SqlTypeCodes.OTHER);
	public static SqlType otherOleType=new SqlType("OTHER (OLE)",SqlTypeCodes.OTHER);
	public static SqlType otherGraphicsType= new SqlType("OTHER (Grahpics,?)",SqlTypeCodes.OTHER);
	static {
		charType.setSize(1,255);
		charType.setFlags(SqlType.FLAG_SIZE);
		varcharType.setSize(1, 255);
		varcharType.setFlags(SqlType.FLAG_SIZE);
		binaryType.setSize(1, Integer.MAX_VALUE);
		binaryType.setFlags(SqlType.FLAG_SIZE);
		varbinaryType.setSize(1, Integer.MAX_VALUE);
		varbinaryType.setFlags(SqlType.FLAG_SIZE);
		numericType.setSize(1,38);
		numericType.setScale(0,15);
		// With flags 8+2 and no FLAG_NO_ARGS, NUMERIC needs both a precision of 1..38 and a scale
		// of 0..15, for example NUMERIC(10,2). A bare NUMERIC or NUMERIC(10) fails validate.
		numericType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE);
		decimalType.setSize(1,38);
		decimalType.setScale(0,15);
		decimalType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE);
		floatType.setSize(1,126);
		floatType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);
		longvarcharType.setSize(1,Integer.MAX_VALUE);
		// With flags 1+2, LONGVARCHAR may be bare or carry a length; 1000 gives LONGVARCHAR(1000),
		// and no scale is ever required.
		longvarcharType.setFlags(SqlType.FLAG_NO_ARGS+SqlType.FLAG_SIZE);
		longvarbinaryType.setSize(1,Integer.MAX_VALUE);
		longvarbinaryType.setFlags(SqlType.FLAG_NO_ARGS+SqlType.FLAG_SIZE);
		javaObjectType.setSize(1,Integer.MAX_VALUE);
		javaObjectType.setFlags(SqlType.FLAG_NO_ARGS+SqlType.FLAG_SIZE);
		otherOleType.setSize(1, Integer.MAX_VALUE);
		otherOleType.setFlags(SqlType.FLAG_SIZE);
		// The graphics type has a '?' in its name, so size 5 gives OTHER (Grahpics,5).
		otherGraphicsType.setSize(1, Integer.MAX_VALUE);
		otherGraphicsType.setFlags(SqlType.FLAG_SIZE);
	}
}
