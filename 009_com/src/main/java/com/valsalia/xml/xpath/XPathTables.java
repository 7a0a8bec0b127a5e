/*
 * Static short lookup tables for this package, each decoded once during class initialization from
 * an encoded string.
 */
package com.valsalia.xml.xpath;

class XPathTables {

    /**
     * Keeps only the first row of the decoded matrix, as secondaryTable does.
     */
    protected static final short[] primaryTable = com.dorlafen.global.ByteUtils
            .stringToShortMatrix(
                    "")[0];

    protected static final short[] secondaryTable = com.dorlafen.global.ByteUtils
            .stringToShortMatrix(
                    "")[0];

    /**
     * Keeps every decoded row, unlike the two single-row tables above.
     */
    protected static final short[][] tables = com.dorlafen.global.ByteUtils
            .stringToShortMatrix(

                    "");
}
