package com.valsalia.xml;

import com.valsalia.util.TableCodec;

class CodeTables {
	// Each field decodes its own copy of the tables
	protected static final short[] primary = TableCodec
			.toShortTables("")[0];
	protected static final short[] secondary = TableCodec
			.toShortTables("")[0];
	protected static final short[][] tables = TableCodec
			.toShortTables("");

}
