/*
 * Builds three static short tables at class initialization with ByteCodec.shortMatrixFromString,
 * readable from this package.
 */
package com.valsalia.sql;

/**
 * 编码转换表
 *
 */
class CodeTables {
    /**
     * Keeps only the first row of the decoded matrix.
     */
    protected final static short[] firstTable = com.dorlafen.global.ByteCodec.shortMatrixFromString("")[0];
    protected final static short[] secondTable = com.dorlafen.global.ByteCodec.shortMatrixFromString("")[0];
    /**
     * Keeps the whole decoded matrix rather than one row.
     */
    protected final static short[][] tableGroups = com.dorlafen.global.ByteCodec.shortMatrixFromString("");
}
