/*
 * Holds driver-wide constants: a value named as a file magic number, the pseudo column name used
 * for row ids, a set of integer codes named only by their values, and shared boxed zero and one,
 * empty arrays and an empty string. There are no methods; every member is a static final field.
 */
package com.valsalia.global;

public final class DriverConstants {

	public static final int FILE_MAGIC_NUMBER = -19720829;

	// Pseudo column name
	public static final String ROWID_COLUMN_NAME = "_rowid_";

	public static final int CODE_201 = 201;
	public static final int CODE_301 = 301;
	public static final int CODE_303 = 303;
	public static final int CODE_304 = 304;
	public static final int CODE_305 = 305;
	public static final int CODE_307 = 307;
	public static final int CODE_302 = 302;
	public static final int CODE_308 = 308;
	public static final int CODE_309 = 309;
	public static final int CODE_310 = 310;
	public static final int CODE_311 = 311;
	public static final int CODE_601 = 601;
	public static final int CODE_602 = 602;

	/**
	 * Built with new Integer, so each is its own object and not the cached Integer.valueOf
	 * instance; compare these with equals, not ==.
	 */
	public static final Integer ZERO_INTEGER = new Integer(0);
	public static final Integer ONE_INTEGER = new Integer(1);
	/**
	 * A zero-length array has no elements to change, so one instance can be shared by every
	 * caller.
	 */
	public static final char[] EMPTY_CHAR_ARRAY = new char[0];
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	public static final String EMPTY_STRING = "";

	public static final int CODE_1112 = 1112;
	public static final int CODE_2000 = 2000;
	public static final int CODE_2004 = 2004;
	public static final int CODE_2005 = 2005;
	
	public static final int CODE_16 = 16;
	
}
