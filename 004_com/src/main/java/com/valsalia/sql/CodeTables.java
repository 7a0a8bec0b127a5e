/*
 * Holds static short tables, decoded once when the class initializes, for classes in this package.
 */
package com.valsalia.sql;

import com.dorlafen.global.NumberCodec;

class CodeTables
{

    protected final static short[] primaryTable = NumberCodec.decodeShortTables("")[0];

    protected final static short[] secondaryTable = NumberCodec.decodeShortTables("")[0];

    /**
     * Keeps every table the decode call returns, while the two fields above keep only index 0.
     */
    protected final static short[][] tableGroups = NumberCodec.decodeShortTables("");

}
