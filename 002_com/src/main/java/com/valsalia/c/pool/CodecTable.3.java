package com.valsalia.c.pool;

import com.valsalia.collect.ByteCodec;

class CodecTable {

	// Shared lookup table, filled once by ByteCodec's table builder.
	protected static final short[][] table = ByteCodec.buildTable("");

}
