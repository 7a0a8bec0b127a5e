/*
 * Holds short tables shared within the package, each built once at class loading by parsing a
 * string into a matrix.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;

class ConstantTables {

    protected final static short[] firstTable = 
            ByteUtils.stringToShortMatrix("")[0];

    protected final static short[] secondTable = 
            ByteUtils.stringToShortMatrix("")[0];

    /**
     * Keeps every parsed row, unlike the two tables above, which keep only row zero.
     */
    protected final static short[][] tableSet = 
            ByteUtils.stringToShortMatrix("");

}
