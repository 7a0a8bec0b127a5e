package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtils;

class XQueryTables {
	protected static final short[] table2 = ByteUtils.stringToShortMatrix("")[0];

}
