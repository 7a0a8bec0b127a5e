/*
 * Lazily created singleton set of a small group of general SQL types, each a public static SqlType
 * configured in the static block when the class loads. Unlike AltStandardTypeSet, ReducedTypeSet
 * and StandardTypeSet, this constructor calls registerTypes itself, so getInstance returns a set
 * that already holds its types. It includes TINYINT and REAL but no TIME, TIMESTAMP, CLOB, BLOB or
 * graphics type.
 */
package com.valsalia.sql.types;

public class MinimalTypeSet extends TypeSetBase{
	private static TypeSet instance=null;
	private MinimalTypeSet(){
		// Registering here means getInstance never hands out an empty set. The size check in
		// registerTypes keeps a later explicit call from adding the types again.
		registerTypes();				
	}
	protected final static TypeSet getInstance(){
		if(instance!=null)return instance;
		instance= new MinimalTypeSet();
		return instance;
	}
	public void registerTypes(){
		if(this.typesByName.size()>0)return;
		this.addType(charType);
		this.addType(varcharType);
		this.addType(longvarcharType);

		this.addType(numericType);
		this.addType(decimalType);
		this.addType(bitType);
		this.addType(tinyintType);
		this.addType(smallintType);
		this.addType(integerType);
		this.addType(realType);
		this.addType(doubleType);
		this.addType(binaryType);
		this.addType(varbinaryType);
		this.addType(longvarbinaryType);
		this.addType(dateType);
		this.addType(booleanType);
		this.addType(otherCurrencyType);
		this.addType(otherOleType);
		this.addType(javaObjectType);
	}
	public static SqlType charType= new SqlType("CHAR",SqlTypeCodes.CHAR);
	public static SqlType varcharType=new SqlType("VARCHAR",SqlTypeCodes.VARCHAR);
	public static SqlType longvarcharType=new SqlType("LONGVARCHAR",SqlTypeCodes.LONGVARCHAR);

	public static SqlType numericType=new SqlType("NUMERIC",SqlTypeCodes.NUMERIC);
	public static SqlType decimalType=new SqlType("DECIMAL",SqlTypeCodes.DECIMAL);	
	public static SqlType bitType=new SqlType("BIT",SqlTypeCodes.BOOLEAN);

	public static SqlType tinyintType= new SqlType("TINYINT",SqlTypeCodes.TINYINT);
	public static SqlType smallintType=new SqlType("SMALLINT",SqlTypeCodes.SMALLINT);
	public static SqlType integerType=new SqlType("INTEGER",SqlTypeCodes.INTEGER);
	/**
	 * REAL carries the FLOAT code here, while DOUBLE keeps DOUBLE.
	 */
	public static SqlType realType=new SqlType("REAL",SqlTypeCodes.FLOAT);
	public static SqlType doubleType=new SqlType("DOUBLE",SqlTypeCodes.DOUBLE);
	
	public static SqlType binaryType=new SqlType("BINARY",SqlTypeCodes.BINARY);
	public static SqlType varbinaryType=new SqlType("VARBINARY",SqlTypeCodes.VARBINARY);
	public static SqlType longvarbinaryType= new SqlType("LONGVARBINARY",SqlTypeCodes.LONGVARBINARY);
	
	/**
	 * DATE is given the TIMESTAMP code in this set, not the DATE code that the other sets use for
	 * it.
	 */
	public static SqlType dateType=new SqlType("DATE",SqlTypeCodes.TIMESTAMP);
	public static SqlType booleanType=new SqlType("BOOLEAN",SqlTypeCodes.BOOLEAN);
	public static SqlType otherCurrencyType=new SqlType("OTHER (Currency)",SqlTypeCodes.OTHER);
	public static SqlType otherOleType=new SqlType("OTHER (OLE)",SqlTypeCodes.OTHER);
	public static SqlType javaObjectType=new SqlType("JAVA OBJECT",SqlTypeCodes.JAVA_OBJECT);
	static {
		charType.setSize(1,255);
		charType.setFlags(SqlType.FLAG_SIZE);
		varcharType.setSize(1, 255);
		varcharType.setFlags(SqlType.FLAG_SIZE);
		numericType.setSize(1,38);
		numericType.setScale(0,15);
		// Without FLAG_NO_ARGS, a bare NUMERIC fails validate. Both a precision of 1..38 and a
		// scale of 0..15 must be given, for example NUMERIC(10,2).
		numericType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);
		decimalType.setSize(1,38);
		decimalType.setScale(0,15);
		decimalType.setFlags(SqlType.FLAG_SIZE_AND_SCALE+SqlType.FLAG_SIZE+SqlType.FLAG_NO_ARGS);
		binaryType.setSize(1, Integer.MAX_VALUE);
		binaryType.setFlags(SqlType.FLAG_SIZE);
		varbinaryType.setSize(1, Integer.MAX_VALUE);
		varbinaryType.setFlags(SqlType.FLAG_SIZE);
		longvarbinaryType.setSize(1, Integer.MAX_VALUE);
		longvarbinaryType.setFlags(SqlType.FLAG_SIZE);
	}

}
