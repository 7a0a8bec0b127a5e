package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtil;

class XQueryTable {
	// Lookup table decoded from its encoded string form.
	protected final static short[][] table=ByteUtil.decodeShortArrays("");
}
