package com.valsalia.parser.token;

import com.valsalia.collect.ByteCodec;

class CodeTables
{
    // Each table is decoded separately from the packed source data.
    protected final static short[] firstTable=ByteCodec.decodeShortTables("")[0],
                                 secondTable=ByteCodec.decodeShortTables("")[0];
    protected final static short[][] tableSet=ByteCodec.decodeShortTables("");
}
