/*
 * Decodes short-array tables once, when the class initializes, and exposes them as static fields.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteCodec;

class CodeTables {
    /**
     * Each field makes its own decode call; these two keep only its first table.
     */
    static protected final short[] primaryTable  = ByteCodec.decodeShortTables("")[0];
    static protected final short[] secondaryTable= ByteCodec.decodeShortTables("")[0];
    static protected final short[][] tables      = ByteCodec.decodeShortTables("");

}
