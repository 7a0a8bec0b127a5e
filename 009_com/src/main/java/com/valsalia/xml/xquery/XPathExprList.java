package com.valsalia.xml.xquery;

import com.dorlafen.global.TableDecoder;

class XPathExprList {
	protected static final short[] DEFAULT_ROW_1=TableDecoder.stringToShortMatrix("")[0];
	protected static final short[] DEFAULT_ROW_2=TableDecoder.stringToShortMatrix("")[0];
	protected static final short[][] DEFAULT_MATRIX=TableDecoder.stringToShortMatrix("");
}
