package com.valsalia.xml.xpath;

import com.dorlafen.global.NumberCodec;

/*
 * Short tables decoded when the class is loaded.
 */
class XPathTables {
	protected static final short[] primaryShortTable = NumberCodec.decodeShortTables("")[0];
	protected static final short[] secondaryShortTable = NumberCodec.decodeShortTables("")[0];
	protected static final short[][] shortTableGroup = NumberCodec.decodeShortTables("");

}
