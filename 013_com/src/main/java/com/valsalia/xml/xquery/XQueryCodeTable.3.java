package com.valsalia.xml.xquery;

import com.dorlafen.global.TableCodec;

// Static table of short arrays, decoded from an encoded string.
class XQueryCodeTable {
	protected static final short[][] tables = TableCodec.toShortTables(
			"");

}
