package com.valsalia.xml;

import com.valsalia.collect.ByteCodec;

class CodeTables {
	// Each field decodes its own copy of the tables
	protected static final short[] primary = ByteCodec
			.toShortTables("")[0];
	protected static final short[] secondary = ByteCodec
			.toShortTables("")[0];
	protected static final short[][] tables = ByteCodec
			.toShortTables("");

}
