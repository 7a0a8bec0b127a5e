package com.valsalia.c.pool;

import com.valsalia.collect.ByteCodec;

// Static lookup table taken from the first row of a decoded table set.
class CodecTable {
    protected static final short table2[] = ByteCodec.decodeShortTables("")[0];

	protected static final short[] shortTable = ByteCodec.toShortTables("")[0];

	// Shared lookup table, filled once by ByteCodec's table builder.
	protected static final short[][] table = ByteCodec.buildTable("");

}
