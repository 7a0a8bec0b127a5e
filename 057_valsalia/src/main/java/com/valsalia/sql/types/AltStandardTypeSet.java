/*
 * Holds one lazily created set of general SQL types, each a public static SqlType whose limits the
 * static block fixes when the class loads. getInstance builds the instance and caches it. The
 * constructor adds no types; registerTypes copies the shared objects in unless the set already has
 * entries. Unlike StandardTypeSet, this set has no REAL type.
 */
package com.valsalia.sql.types;

public class AltStandardTypeSet extends TypeSetBase{
	private static TypeSet instance=null;
	private AltStandardTypeSet(){
						
	}
	/**
	 * The first call constructs the set and stores it in instance; every later call returns that
	 * same object.
	 */
	protected final static TypeSet getInstance(){
		if(instance!=null)return instance;
		instance= new AltStandardTypeSet();
		return instance;
	}
	public void registerTypes(){
		// A non-empty typesByName means registration already ran, so a second call returns without
		// adding anything twice.
		if(this.typesByName.size()>0)return;
		this.addType(charType);
		this.addType(varcharType);
		this.addType(longvarcharType);
		
		this.addType(numericType);
		this.addType(decimalType);
		this.addType(bitType);
		this.addType(smallintType);
		this.addType(integerType);
		this.addType(floatType);
		this.addType(doubleType);
		this.addType(binaryType);
		this.addType(varbinaryType);
		this.addType(longvarbinaryType);
		this.addType(dateType);
		this.addType(timeType);
		this.addType(timestampType);
		this.addType(booleanType);
		this.addType(blobType);
		this.addType(clobType);
		this.addType(otherCurrencyType);
		this.addType(otherOleType);
		this.addType(otherGraphicsType);
		this.addType(javaObjectType);
	}
	public static SqlType charType= new SqlType("CHAR",SqlTypeCodes.CHAR);
	public static SqlType varcharType=new SqlType("VARCHAR",SqlTypeCodes.VARCHAR);
	public static SqlType longvarcharType=new SqlType("LONGVARCHAR",SqlTypeCodes.LONGVARCHAR);

	public static SqlType numericType=new SqlType("NUMERIC",SqlTypeCodes.NUMERIC);
	public static SqlType decimalType=new SqlType("DECIMAL",SqlTypeCodes.DECIMAL);	
	/**
	 * BIT is given the BOOLEAN code, so BIT and BOOLEAN share one code.
	 */
	public static SqlType bitType=new SqlType("BIT",SqlTypeCodes.BOOLEAN);

	public static SqlType smallintType=new SqlType("SMALLINT",SqlTypeCodes.SMALLINT);
	public static SqlType integerType=new SqlType("INTEGER",SqlTypeCodes.INTEGER);
	/**
	 * FLOAT carries the DOUBLE code, the same code as DOUBLE.
	 */
	public static SqlType floatType=new SqlType("FLOAT",SqlTypeCodes.DOUBLE);
	public static SqlType doubleType=new SqlType("DOUBLE",SqlTypeCodes.DOUBLE);
	
	public static SqlType binaryType=new SqlType("BINARY",SqlTypeCodes.BINARY);
	public static SqlType varbinaryType=new SqlType("VARBINARY",SqlTypeCodes.VARBINARY);
	public static SqlType longvarbinaryType= new SqlType("LONGVARBINARY",SqlTypeCodes.LONGVARBINARY);
	
	public static SqlType dateType=new SqlType("DATE",SqlTypeCodes.DATE);
	public static SqlType timeType=new SqlType("TIME",SqlTypeCodes.TIME);
	public static SqlType timestampType=new SqlType("TIMESTAMP",SqlTypeCodes.TIMESTAMP);
	public static SqlType booleanType=new SqlType("BOOLEAN",SqlTypeCodes.BOOLEAN);
	public static SqlType blobType=new SqlType("BLOB",SqlTypeCodes.BLOB);
	public static SqlType clobType=new SqlType("CLOB",SqlTypeCodes.CLOB);
	public static SqlType otherCurrencyType=new SqlType("OTHER (Currency)",SqlTypeCodes.OTHER);
	public static SqlType otherOleType=new SqlType("OTHER (OLE)",SqlTypeCodes.OTHER);
	public static SqlType otherGraphicsType= new SqlType("OTHER (Grahpics,?)",SqlTypeCodes.OTHER);
	public static SqlType javaObjectType=new SqlType("JAVA OBJECT",SqlTypeCodes.JAVA_OBJECT);
	static {
		charType.setSize(1,255);
		charType.setFlags(SqlType.FLAG_SIZE);
		varcharType.setSize(1, 255);
		varcharType.setFlags(SqlType.FLAG_SIZE);
		numericType.setSize(1,38);
		numericType.setScale(0,15);
		// With flags 8+2+1, a bare NUMERIC passes the no-argument check. NUMERIC(10,2) is checked
		// field by field and formats as NUMERIC(10,2). NUMERIC(10) without a scale fails because
		// FLAG_SIZE_AND_SCALE demands a scale.
		numericType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);
		decimalType.setSize(1,38);
		decimalType.setScale(0,15);
		decimalType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);
		floatType.setSize(1,126);
		floatType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);		
		// An upper bound of Integer.MAX_VALUE means any length from 1 upward is accepted.
		binaryType.setSize(1, Integer.MAX_VALUE);
		binaryType.setFlags(SqlType.FLAG_SIZE);
		varbinaryType.setSize(1, Integer.MAX_VALUE);
		varbinaryType.setFlags(SqlType.FLAG_SIZE);
		longvarbinaryType.setSize(1,Integer.MAX_VALUE);
		longvarbinaryType.setFlags(SqlType.FLAG_SIZE);
		otherOleType.setSize(1, Integer.MAX_VALUE);
		otherOleType.setFlags(SqlType.FLAG_SIZE);
		otherGraphicsType.setSize(1, Integer.MAX_VALUE);
		otherGraphicsType.setFlags(SqlType.FLAG_SIZE);
	}
}
