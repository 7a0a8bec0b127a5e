/*
 * Holds shared short-array tables that are filled once, when the class loads, by TableCodec.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.TableCodec;

class XPathTables {
    protected static final short[] primaryTable;
    protected static final short[] secondaryTable;
    protected static final short[][] tableGrid;

    static {
        // The first two fields keep only element zero of their decoded result, while tableGrid
        // keeps every decoded array.
        primaryTable = TableCodec.decodeShortTables("")[0];
        secondaryTable = TableCodec.decodeShortTables("")[0];
        tableGrid = TableCodec.decodeShortTables("");
    }
}
