package com.valsalia.xml.parse;

class ParserTables
{
    protected static final short[] primaryTable;
    protected static final short[] secondaryTable;
    protected static final short[][] tables;
    
    // Each table set is decoded from its encoded string form.
    static {
        primaryTable=com.dorlafen.global.NumberCodec.decodeShortTables("")[0];
        secondaryTable=com.dorlafen.global.NumberCodec.decodeShortTables("")[0];
        tables=com.dorlafen.global.NumberCodec.decodeShortTables("");
    }
}
