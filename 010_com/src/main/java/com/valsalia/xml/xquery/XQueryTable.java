package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtil;

// Shared short lookup table, filled by a call into ByteUtil.
class XQueryTable {

	protected static final short[] shortTable = ByteUtil.parseShortTables("")[0];

}
