package com.valsalia.xml.parse;

import com.dorlafen.global.TableDecoder;

class ParseTables {
    /* Each of these two takes the first table of its own decoded copy. */
    protected static final short[] firstTable;
    protected static final short[] secondTable;
    protected static final short[][] tableGrid;
    static {
        short[][] grid = TableDecoder.decodeShortTables("");
        firstTable = grid[0];
        secondTable = TableDecoder.decodeShortTables("")[0];
        tableGrid = TableDecoder.decodeShortTables("");
    }
};
