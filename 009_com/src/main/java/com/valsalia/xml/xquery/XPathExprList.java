/*
 * Holds package-visible static short tables, each parsed at class load by
 * ByteUtils.stringToShortMatrix.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtils;

class XPathExprList {
	/**
	 * Keeps only row 0 of the matrix that this call parses.
	 */
	protected static final short[] DEFAULT_ROW_1=ByteUtils.stringToShortMatrix("")[0];
	protected static final short[] DEFAULT_ROW_2=ByteUtils.stringToShortMatrix("")[0];
	protected static final short[][] DEFAULT_MATRIX=ByteUtils.stringToShortMatrix("");
}
