package com.valsalia.c.pool;

import com.valsalia.collect.ByteCodec;

class CodecTable
{
	protected static final short[] shortTable = ByteCodec.toShortTables("")[0];
}
