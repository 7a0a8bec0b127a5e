/*
 * Decodes short lookup tables once, at class initialization, for package and subclass code.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ByteUtil;

class CodeTables {
	
	protected static final  short[] primaryTable = 		ByteUtil.decodeShortTables("")[0];
	protected static final  short[] secondaryTable = 	ByteUtil.decodeShortTables("")[0];
	/**
	 * Keeps every decoded table; the two fields above keep only the first.
	 */
	protected static final  short[][] tableSet = 		ByteUtil.decodeShortTables("");

}
