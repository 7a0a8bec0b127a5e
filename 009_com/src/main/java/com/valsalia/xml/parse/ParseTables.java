/*
 * Holds static short lookup tables, each decoded once from an encoded string when the class
 * initializes.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ByteUtils;

class ParseTables {
    /**
     * Keeps only row zero of the decoded matrix.
     */
    protected static final short[] primaryRow = ByteUtils.stringToShortMatrix("")[0];
    protected static final short[] secondaryRow = ByteUtils.stringToShortMatrix("")[0];
    /**
     * Keeps every row of the decoded matrix.
     */
    protected static final short[][] tables = ByteUtils.stringToShortMatrix("");
}
