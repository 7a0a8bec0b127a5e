/*
 * Holds short lookup tables, decoded once during class initialization.
 */
package com.valsalia.sql;

class ShortTables {

    /**
     * Takes only row zero of the decoded result.
     */
    protected static final short[] firstRow = com.dorlafen.global.ShortTableDecoder.decode("")[0];
    protected static final short[] secondRow = com.dorlafen.global.ShortTableDecoder.decode("")[0];
    protected static final short[][] tables = com.dorlafen.global.ShortTableDecoder.decode("");
}
