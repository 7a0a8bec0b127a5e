package com.valsalia.xml.parse;

import com.dorlafen.global.ByteUtil;

class ParseTables
{
    // Both fields hold the first decoded table
    protected static final short [] firstTable =ByteUtil.decodeShortTables("")[0];
    protected static final short [] startTable =ByteUtil.decodeShortTables("")[0];
    protected static final short [][] tables = ByteUtil.decodeShortTables("");
}
