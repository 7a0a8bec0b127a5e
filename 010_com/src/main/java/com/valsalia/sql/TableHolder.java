/*
 * Holds static short lookup tables, each filled by ByteUtil.decodeShortTables during class
 * initialization.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtil;

class TableHolder {
    /**
     * Keeps only the first table of the decoded set.
     */
    protected static final short primaryTable[] = ByteUtil.decodeShortTables("")[0];

    protected static final short secondaryTable[] = ByteUtil.decodeShortTables("")[0];

    /**
     * Keeps every table that this decode call returns.
     */
    protected static final short tableSet[][] = ByteUtil.decodeShortTables("");

}
