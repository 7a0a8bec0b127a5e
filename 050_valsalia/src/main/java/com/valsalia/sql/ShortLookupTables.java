/*
 * Builds static short tables once, when the class initializes, for use within this package.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

class ShortLookupTables
{
	/**
	 * First row, taken from a separate shortTables call.
	 */
	final protected static short firstTable[]=ArrayUtil.shortTables("")[0];
	final protected static short tableRows[][]=ArrayUtil.shortTables("");
}
