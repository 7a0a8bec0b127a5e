/*
 * Gathers shared constants for reuse: empty arrays and an empty string, boxed and decimal zeros,
 * date and time objects set at the epoch, and integer type codes. toJdbcType turns the parameter
 * value type codes below into java.sql.Types codes. It returns every other code unchanged, so
 * standard JDBC codes pass straight through.
 */
package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class JdbcTypes {
	/**
	 * Reusable blank char array. 
	 */
	public final static char[] emptyChars=new char[0];
	/**
	 * Reusable blank byte array. 
	 */
	public final static byte[] emptyBytes=new byte[0];
	/**
	 * Reusable blank int array. 
	 */
	public final static int[] emptyInts=new int[0];
	
	public final static String emptyString="";
	
	public final static String[] emptyStrings=new String[0];
	
	//----------------------------------------------------
	// constants
	//----------------------------------------------------
	
	public final static Integer ONE=new Integer(1),
								ZERO=new Integer(0);
	
	/**
	 * Zero with scale 0, built from an int.
	 */
	public final static BigDecimal ZERO_DECIMAL=new BigDecimal(0);

	/**
	 * Each epoch object here is built from 0 milliseconds after the epoch.
	 */
	public final static Date epochDate=new Date(0);
	
	public final static Time epochTime=new Time(0);
	
	public final static Timestamp epochTimestamp=new Timestamp(0);

	public final static int MAGIC_NUMBER=-80298029;
	
	//----------------------------------------------------

	/**
	 * Parameter value type codes, mapped by toJdbcType. 
	 */
	public final static int TYPE_CrPrmValueType_CrFixedStringDataType=1112;
	/**
	 * Codes 1112 to 1118 run in sequence; the last two jump to 1132 and 1133.
	 */
	public final static int TYPE_CrPrmValueType_CrVariableStringDataType=1113;
	public final static int TYPE_CrPrmValueType_CrUnknownDataType=1114;
	public final static int TYPE_CrPrmValueType_CrPoundCurrencyDataType=1115;
	public final static int TYPE_CrPrmValueType_CrFixedPointDataType=1116;
	public final static int TYPE_CrPrmValueType_CrShortIntegerDataType=1117;
	public final static int TYPE_CrPrmValueType_CrIntegerDataType=1118;
	public final static int TYPE_CrPrmValueType_CrPicturePrompt=1132;
	public final static int TYPE_CrPrmValueType_CrNullValueNameDataType=1133;
	
	//----------------------------------------------------
	
	//	additional types
	public final static int JAVA_OBJECT=2000;
	/**
	 * These values, like JAVA_OBJECT above, match the same-named java.sql.Types constants; BOOLEAN
	 * below is read from that class directly.
	 */
	public final static int BLOB=2004;
	public final static int CLOB=2005;
	public final static int ARRAY=2003;
	public final static int BOOLEAN=java.sql.Types.BOOLEAN;
	public final static int SQLXML=2009;
	
	/**
	 * 将一个类型转换成对应的JDBC型.
	 */
	public final static int toJdbcType(final int type){
		// Several input codes can share one result: the four cases listed together all return
		// Types.LONGVARBINARY.
		switch(type){
			case TYPE_CrPrmValueType_CrFixedStringDataType:
				// For example, toJdbcType(1112) returns Types.NUMERIC.
				return Types.NUMERIC;
			case TYPE_CrPrmValueType_CrVariableStringDataType:
			case TYPE_CrPrmValueType_CrUnknownDataType:
			case TYPE_CrPrmValueType_CrIntegerDataType:
			case TYPE_CrPrmValueType_CrNullValueNameDataType:
				return Types.LONGVARBINARY;
			case TYPE_CrPrmValueType_CrPoundCurrencyDataType:
				return Types.INTEGER;
			case TYPE_CrPrmValueType_CrFixedPointDataType:
				return Types.SMALLINT;
			case TYPE_CrPrmValueType_CrShortIntegerDataType:
				return Types.BINARY;
			case TYPE_CrPrmValueType_CrPicturePrompt:
				return Types.LONGVARCHAR;
			default:
				// Unlisted codes come back as given, e.g. toJdbcType(Types.VARCHAR) returns
				// Types.VARCHAR and toJdbcType(2004) returns 2004.
				return type;
		}
	}
	

	
}
