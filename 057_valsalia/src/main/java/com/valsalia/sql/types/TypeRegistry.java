/*
 * Provides a fixed, hand-configured set of common SQL types as shared static SqlType objects, with
 * sizes, scales and flags set in the static block. getInstance lazily creates a single registry,
 * but only registerTypes adds the types to it, so registerTypes must run before findType can
 * resolve their names. Because the SqlType objects are static, every registry that adds them
 * shares the same instances.
 */
package com.valsalia.sql.types;

import java.sql.Types;

public class TypeRegistry extends TypeSetBase
{
	private static TypeSet instance = null;
	/**
	 * Created at its declaration, so it already exists when the static block below sets its size
	 * and flags.
	 */
	public static SqlType charType=new SqlType("CHAR",Types.CHAR);
	public static SqlType varcharType;
	public static SqlType longVarcharType;
	public static SqlType numericType;
	public static SqlType decimalType;
	public static SqlType bitType;
	public static SqlType integerType;
	public static SqlType floatType;
	public static SqlType doubleType;
	public static SqlType binaryType;
	public static SqlType varbinaryType;
	public static SqlType longVarbinaryType;
	public static SqlType dateType;
	public static SqlType dateType2;
	public static SqlType booleanType;
	public static SqlType blobType;
	public static SqlType clobType;
	public static SqlType currencyType;
	public static SqlType graphicsType;
	public static SqlType javaObjectType;
	static 
	{
		charType.setSize(1,254);
		charType.setFlags(2);		
		varcharType=new SqlType("VARCHAR",Types.VARCHAR);
		varcharType.setSize(1,254);
		varcharType.setFlags(2);
		longVarcharType=new SqlType("LONGVARCHAR",Types.LONGVARCHAR);
		longVarcharType.setSize(1,65534);
		longVarcharType.setFlags(2);	
		numericType=new SqlType("NUMERIC",Types.NUMERIC);
		numericType.setSize(1,38);
		numericType.setScale(0,15);
		// 11 is 1|2|8 and floatType's 3 is 1|2, the same bit values JdbcTypeLoader derives from
		// FIXED_PREC_SCALE and CREATE_PARAMS.
		numericType.setFlags(11);	
		decimalType=new SqlType("DECIMAL",Types.DECIMAL);
		decimalType.setSize(1,38);
		decimalType.setScale(0,15);
		decimalType.setFlags(11);		
		bitType=new SqlType("BIT",Types.BOOLEAN);
		integerType=new SqlType("INTEGER",Types.INTEGER);
		floatType=new SqlType("FLOAT",Types.FLOAT);
		floatType.setFlags(3);
		doubleType=new SqlType("DOUBLE",Types.DOUBLE);
		binaryType=new SqlType("BINARY",Types.BINARY);
		binaryType.setSize(1,Integer.MAX_VALUE);
		binaryType.setFlags(2);		
		varbinaryType=new SqlType("VARBINARY",Types.VARBINARY);
		varbinaryType.setSize(1,255);
		varbinaryType.setFlags(2);		
		longVarbinaryType=new SqlType("LONGVARBINARY",Types.LONGVARBINARY);
		longVarbinaryType.setSize(1,Integer.MAX_VALUE);
		longVarbinaryType.setFlags(2);		
		dateType=new SqlType("DATE",Types.TIMESTAMP);
		dateType2=new SqlType("DATE",Types.TIMESTAMP);
		booleanType=new SqlType("BOOLEAN",Types.BOOLEAN);
		blobType=new SqlType("BLOB",Types.BLOB);
		clobType=new SqlType("CLOB",Types.CLOB);
		currencyType=new SqlType("OTHER (Currency)",Types.OTHER);
		graphicsType=new SqlType("OTHER (GRAPHICS)",Types.OTHER);
		javaObjectType=new SqlType("JAVA_OBJECT",Types.JAVA_OBJECT);
	}
	private TypeRegistry() 
	{
	}

	protected static final TypeSet getInstance() 
	{
		if(instance!=null)
		  return instance;
		
		instance=new TypeRegistry();  
		return instance;
	}
	public void registerTypes() 
	{
		// The empty-map check makes repeated calls add nothing, which keeps the types list free of
		// duplicates.
		if(typesByName.size()==0)
		{
		  addType(charType);
		  addType(varcharType);
		  addType(longVarcharType);		
		  addType(numericType);
		  addType(decimalType);
		  addType(bitType);
		  addType(integerType);
		  addType(floatType);
		  addType(doubleType);
		  addType(binaryType);
		 addType(varbinaryType);
		 addType(longVarbinaryType);
		 addType(dateType);
		 // This has the same name as dateType, so once addType reduces it to "DATE" it replaces
		 // dateType in typesByName, while both stay in the types list.
		 addType(dateType2);
		 addType(booleanType);
		 addType(blobType);
		 addType(clobType);
		 // Stored under "OTHERCurrency", since addType removes the parentheses and spaces from
		 // "OTHER (Currency)".
		 addType(currencyType);
		 addType(graphicsType);
		 addType(javaObjectType);
		}
	}
}
