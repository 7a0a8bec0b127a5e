package com.valsalia.xml.xquery;

import com.dorlafen.global.NumberCodec;

class XQueryCodeTable {
	protected static final short[] table = NumberCodec
			.tables("")[0];
}
