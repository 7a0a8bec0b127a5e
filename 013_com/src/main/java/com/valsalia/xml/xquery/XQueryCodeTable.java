package com.valsalia.xml.xquery;

import com.dorlafen.global.TableCodec;

class XQueryCodeTable
{
	// First table decoded from the encoded string constant
	protected static final short[] codeTable = TableCodec.decodeShortTables("")[0];
 // Code table loaded once from the shared table helper
 protected static final short[] codeTable2 = TableCodec.decodeShortTables("")[0] ;
	// Static table of short arrays, decoded from an encoded string.
	protected static final short[][] tables = TableCodec.decodeShortTables(
			"");
}
