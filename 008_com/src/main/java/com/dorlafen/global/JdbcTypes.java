/*
 * Collects shared empty and zero-valued constants plus numeric type codes, and toJdbcType
 * translates those codes into java.sql.Types values.
 */
package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class JdbcTypes {
	public static final int BUFFER_SIZE = 4096;
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final int[] EMPTY_INTS = new int[0];
	public static final String EMPTY_STRING = "";
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final Integer ONE = new Integer(1);
	public static final Integer ZERO = new Integer(0);
	public static final BigDecimal ZERO_DECIMAL = new BigDecimal(0);
	/**
	 * Date, Time and Timestamp all hold zero milliseconds since the epoch.
	 */
	public static final Date ZERO_DATE = new Date(0L);
	public static final Time ZERO_TIME = new Time(0L);
	public static final Timestamp ZERO_TIMESTAMP = new Timestamp(0L);
	public static final Object LOCK = new Object();
	public static final int SENTINEL = -80298029;

	public static final int NUMERIC_CODE = 1112;
	public static final int BLOB_CODE = 1113;
	public static final int CLOB_CODE = 1114;
	public static final int INTEGER_CODE = 1115;
	public static final int SMALLINT_CODE = 1116;
	public static final int BINARY_CODE = 1117;
	public static final int RAW_CODE = 1118;
	public static final int LONG_TEXT_CODE = 1132;
	public static final int TEXT_CODE = 1133;
	public static final int ARRAY_CODE = 1134;
	public static final int ALT_CODE = 1135;
	public static final int EXTRA_CODE = 1422;
	public static final int LONG_CODE = 2000;
	/**
	 * BLOB_TYPE, CLOB_TYPE, ARRAY_TYPE, BOOLEAN_TYPE and XML_TYPE equal the java.sql.Types values
	 * for BLOB, CLOB, ARRAY, BOOLEAN and SQLXML.
	 */
	public static final int BLOB_TYPE = 2004; 
	public static final int CLOB_TYPE = 2005;

	public static final int ARRAY_TYPE = 2003;
	public static final int BOOLEAN_TYPE = 16;
	public static final int XML_TYPE = 2009;
	
	
	/**
	 * Blob, clob and raw codes all map to LONGVARBINARY, and both text codes map to LONGVARCHAR. A
	 * code without a case comes back unchanged, as does XML_TYPE; that includes ALT_CODE,
	 * EXTRA_CODE and any standard java.sql.Types value.
	 */
	public static final int toJdbcType(final int TYPE)
	{
		switch(TYPE)
		{
		case NUMERIC_CODE:return java.sql.Types.NUMERIC;
		case BLOB_CODE:
		case CLOB_CODE:
		case RAW_CODE:return java.sql.Types.LONGVARBINARY;
		case INTEGER_CODE:return java.sql.Types.INTEGER;
		case SMALLINT_CODE:return java.sql.Types.SMALLINT;
		case BINARY_CODE:return java.sql.Types.BINARY;
		case LONG_TEXT_CODE:
		case TEXT_CODE:return java.sql.Types.LONGVARCHAR;
		case ARRAY_CODE:return JdbcTypes.ARRAY_TYPE;
		case XML_TYPE:return JdbcTypes.XML_TYPE;
		}
		return TYPE;
	}
	
}
