/*
 * Holds integer codes used across the package as static constants, with no methods.
 */
package com.valsalia.sql;

public final class SQLID {
	/**
	 * Sentinel for "no type known"; getColumnType reports it as Types.OTHER, so it must differ
	 * from every real type code a column can have.
	 */
	public static final int UNKNOWN = -19720829;

	static final int ID_1 = 1;
	static final int ID_2 = 2;
	static final int ID_3 = 3;
	static final int ID_4 = 4;
	static final int ID_5 = 5;

	static final int ID_6 = 6;
	static final int ID_7 = 7;
	static final int ID_8 = 8;
	static final int ID_9 = 9;

	static final int ID_10 = 10;
	static final int ID_11 = 11;

	static final int ID_101 = 101;
	static final int ID_102 = 102;
	static final int ID_103 = 103;
	static final int ID_104 = 104;
	static final int ID_106 = 106;
	static final int ID_107 = 107;
	static final int ID_108 = 108;
	static final int ID_109 = 109;
	static final int ID_110 = 110;
	static final int ID_111 = 111;
	static final int ID_112 = 112;
	static final int ID_113 = 113;
	static final int ID_114 = 114;
	static final int ID_115 = 115;
	static final int ID_116 = 116;

	public static final int REVERSE_STRING_EQUAL = 201;
	static final int ID_401 = 401;
	static final int ID_402 = 402;
	static final int ID_403 = 403;
	static final int ID_404 = 404;
	static final int ID_405 = 405;

	public static final int SCHEMA_NAME_KEY = 451;

	public static final int SQL_TSI_FRAC_SECOND = 301;
	public static final int SQL_TSI_QUARTER = 302;
	public static final int IS_NULL = 501;
	public static final int IS_NOT_NULL = 502;
	public static final int RTRIM_CHAR = 601;
	public static final int XBASE_CHAR_COMPATIBLE = 602;

	/**
	 * These equal the java.sql.Types codes for JAVA_OBJECT, BLOB, CLOB and BOOLEAN, so they can
	 * sit in switches beside Types constants, as getColumnDisplaySize does.
	 */
	public static final int Types_JAVA_OBJECT = 2000;
	public static final int Types_BLOB = 2004;
	public static final int Types_CLOB = 2005;
	public static final int Types_BOOLEAN = 16;
}
