/*
 * Holds static short lookup tables, each filled once during class initialization by
 * NumberCodec.decodeShortTables.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.NumberCodec;

class XQueryCodeTable
{
	// First table decoded from the encoded string
	protected static final short codeTable2[]=NumberCodec.decodeShortTables("")[0];
	/**
	 * Keeps only the first decoded table, while codeTable keeps the whole returned array.
	 */
	protected static final short[] table = NumberCodec
			.decodeShortTables("")[0];
    protected static final short[][] codeTable;
    static {
        codeTable = NumberCodec.decodeShortTables("");
    }
}
