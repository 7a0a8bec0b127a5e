/*
 * Static short tables for the xpath package, decoded once at class load from packed strings.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ByteCodec;

class XPathTables {
	// Tables decoded from packed strings
	protected static final short[] firstRow = ByteCodec.shortMatrixFromString("")[0];
	protected static final short[] secondRow = ByteCodec.shortMatrixFromString("")[0];
	/**
	 * Keeps the whole decoded matrix; the fields above keep only its first row.
	 */
	protected static final short[][] rows = ByteCodec
			.shortMatrixFromString(
					"");
}
