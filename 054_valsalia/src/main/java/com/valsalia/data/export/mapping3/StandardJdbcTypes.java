/*
 * Standard JDBC type catalogue: shared static SqlType constants get their precision, scale and
 * rule settings in static blocks. registerTypes adds them to the inherited registry in a fixed
 * order, and that order becomes the order of getAllTypes and getTypes. getInstance builds the
 * single instance lazily but does not register anything, so initialize or registerTypes must run
 * before getType can find these types.
 */
package com.valsalia.data.export.mapping3;

public class StandardJdbcTypes extends AbstractTypes {
	private static TypeRegistry instance=null;
	private StandardJdbcTypes(){
		
	}
	public void initialize(){
		registerTypes();
	}
	/**
	 * Creates the instance on the first call and returns the same one afterwards; it does not call
	 * initialize.
	 */
	protected static final TypeRegistry getInstance(){
		if(instance!=null)
			return instance;
		instance=new StandardJdbcTypes();
		return instance;
	}
	public static SqlType CHAR =new SqlType("CHAR",java.sql.Types.CHAR);
	static {
		CHAR.setPrecisionRange(1, 254);
		CHAR.setRuleFlag(2);
	}
	public static SqlType VARCHAR=new SqlType("VARCHAR", java.sql.Types.VARCHAR);
	static {
		VARCHAR.setPrecisionRange(1, 254);
		VARCHAR.setRuleFlag(2);
	}
	public static SqlType LONGVARCHAR=new SqlType("LONGVARCHAR", java.sql.Types.LONGVARCHAR);
	static{
		LONGVARCHAR.setPrecisionRange(1,65534);
		LONGVARCHAR.setRuleFlag(2);
	}
	public static SqlType NUMERIC=new SqlType("NUMERIC",java.sql.Types.NUMERIC);
	static {
		NUMERIC.setPrecisionRange(1, 38);
		NUMERIC.setScaleRange(0,15);
		NUMERIC.setRuleFlag(11);
	}
	public static SqlType DECIMAL=new SqlType("DECIMAL",java.sql.Types.DECIMAL);
	static {
		DECIMAL.setPrecisionRange(1, 38);
		DECIMAL.setScaleRange(0,15);
		DECIMAL.setRuleFlag(11);
	}
	/**
	 * BIT, INTEGER and DOUBLE receive no range or rule settings here.
	 */
	public static SqlType BIT=new SqlType("BIT",java.sql.Types.BIT);
	public static SqlType INTEGER=new SqlType("INTEGER",java.sql.Types.INTEGER);
	public static SqlType FLOAT=new SqlType("FLOAT",java.sql.Types.FLOAT);
	static{
		FLOAT.setRuleFlag(3);
	}
	public static SqlType DOUBLE=new SqlType("DOUBLE",java.sql.Types.DOUBLE);
	public static SqlType BINARY=new SqlType("BINARY",java.sql.Types.BINARY);
	static{
		BINARY.setPrecisionRange(1, Integer.MAX_VALUE);
		BINARY.setRuleFlag(2);
	}
	public static SqlType VARBINARY=new SqlType("VARBINARY",java.sql.Types.VARBINARY);
	static{
		VARBINARY.setPrecisionRange(1, 255);
		VARBINARY.setRuleFlag(2);
	}
	public static SqlType LONGVARBINARY=new SqlType("LONGVARBINARY",java.sql.Types.LONGVARBINARY);
	static{
		LONGVARBINARY.setPrecisionRange(1, Integer.MAX_VALUE);
		LONGVARBINARY.setRuleFlag(2);
	}	
	// DATE is registered with the TIMESTAMP type code
	public static SqlType DATE=new SqlType("DATE",java.sql.Types.TIMESTAMP);
	public static SqlType TIMESTAMP=new SqlType("TIMESTAMP",java.sql.Types.TIMESTAMP);
	public static SqlType BOOLEAN=new SqlType("BOOLEAN",java.sql.Types.BOOLEAN);
	public static SqlType BLOB=new SqlType("BLOB",java.sql.Types.BLOB);
	public static SqlType CLOB=new SqlType("CLOB",java.sql.Types.CLOB);
	/**
	 * These two share the OTHER type code and differ only by name, so they are told apart only
	 * through their normalized registry keys.
	 */
	public static SqlType OTHER_CURRENCY=new SqlType("OTHER (Currency)",java.sql.Types.OTHER);
	public static SqlType OTHER_GRAPHICS=new SqlType("OTHER (GRAPHICS)",java.sql.Types.OTHER);
	public static SqlType JAVA_OBJECT=new SqlType("JAVA_OBJECT",java.sql.Types.JAVA_OBJECT);
	
	public void registerTypes() {
		// Returns at once if the map already holds any type, so repeated initialize calls do not
		// register duplicates.
		if(typeMap.size()!=0)
			return;
		register(CHAR);
		register(VARCHAR);
		register(LONGVARCHAR);
		register(NUMERIC);
		register(DECIMAL);
		register(BIT);
		register(INTEGER);
		register(FLOAT);
		register(DOUBLE);
		register(BINARY);
		register(VARBINARY);
		register(LONGVARBINARY);
		register(DATE);
		register(TIMESTAMP);
		register(BOOLEAN);
		register(BLOB);
		register(CLOB);
		register(OTHER_CURRENCY);
		register(OTHER_GRAPHICS);
		register(JAVA_OBJECT);
	}
}
