package com.valsalia.xml;

import com.valsalia.global.ArrayUtil;

class ShortTables{
	// Both single tables are the first row of a freshly decoded table set.
	protected static final short[] primaryTable =ArrayUtil.decodeShortArrays("")[0];
	
	protected static final short[] secondaryTable =ArrayUtil.decodeShortArrays("")[0];
	
	protected static final short[][] tableGrid =ArrayUtil.decodeShortArrays("");
}
