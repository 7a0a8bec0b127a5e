/*
 * Decodes short tables once, during class initialization, for package code and subclasses to read.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;

class ShortTableHolder{
    /**
     * Keeps only the first decoded table, so class loading fails if the decoder returns none.
     */
    protected static final short[] primaryRow = ByteCodec.decodeShortTables("")[0];
    protected static final short[] secondaryRow = ByteCodec.decodeShortTables("")[0];
    protected static final short[][] rows = ByteCodec.decodeShortTables("");
}
