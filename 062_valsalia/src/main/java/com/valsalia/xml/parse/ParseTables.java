/*
 * Holds static short arrays, decoded once by ByteCodec.decodeShortTables when the class
 * initializes.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ByteCodec;

class ParseTables {
	protected static final short firstTable[] = ByteCodec.decodeShortTables("")[0];
	protected static final short secondTable[] = ByteCodec.decodeShortTables("")[0];
	/**
	 * Keeps every decoded table, while the two fields above keep only the first.
	 */
	protected static final short tables[][] = ByteCodec.decodeShortTables("");
}
