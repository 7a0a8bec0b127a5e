package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;

/**
 * CodeTables holds code page tables decoded from encoded strings.
 */

class CodeTables {
	protected final static short[] primaryTable, secondaryTable;
	protected final static short[][] tableRows;
	static {
		primaryTable = ByteCodec.decodeTables("")[0];
	    secondaryTable = ByteCodec.decodeTables("")[0];
		tableRows=ByteCodec.decodeTables("");
	}
}
