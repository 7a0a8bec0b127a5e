package com.valsalia.xml.xquery;

import com.dorlafen.global.NumberCodec;

class XQueryCodeTable {
    protected static final short[][] codeTable;
    static {
        codeTable = NumberCodec.decodeShortTable("");
    }
}
