/*
 * Decodes short lookup tables from encoded strings through ByteCodec once, when the class loads.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ByteCodec;

class ParseTables {
    /**
     * Keeps only the first row of the decoded matrix.
     */
    protected static final short[] primaryTable = ByteCodec.shortMatrixFromString("")[0];
    protected static final short[] secondaryTable = ByteCodec.shortMatrixFromString("")[0];
    protected static final short[][] tables = ByteCodec.shortMatrixFromString("");
}
