package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteCodec;

class XQueryTables {

    // First row of the decoded short matrix
    protected static final short shortTable[] = ByteCodec.shortMatrixFromString("")[0];

}
