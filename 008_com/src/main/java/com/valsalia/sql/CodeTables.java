package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;

/**
 * CodeTables holds code page tables decoded from encoded strings.
 */

class CodeTables {
	protected final static short[] primaryTable, secondaryTable;
	protected final static short[][] tableRows;
	static {
		primaryTable = ByteCodec.unpack("")[0];
	    secondaryTable = ByteCodec.unpack("")[0];
		tableRows=ByteCodec.unpack("");
	}
}
