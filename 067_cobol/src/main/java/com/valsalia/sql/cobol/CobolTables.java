package com.valsalia.sql.cobol;

import com.valsalia.global.TableUnpacker;

class CobolTables {
	protected final static short[] firstRow;
	protected final static short[][] tables;
	static {
		// each field gets its own unpacked copy of the tables
		short[] first = TableUnpacker.unpackShortTables("")[0];
		short[][] s = TableUnpacker.unpackShortTables("");
		tables = s;
		firstRow = first;
	}
}
