package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtil;

// Shared short lookup tables, filled by calls into ByteUtil.
class XQueryTable {

	protected static final short[] shortTable = ByteUtil.parseShortTables("")[0];

  protected final static short[] table2 = ByteUtil.decodeShortTables("")[0];

	// Lookup table decoded from its encoded string form.
	protected final static short[][] table=ByteUtil.decodeShortArrays("");
}
