package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteCodec;

class XQueryTables {

    // First row of the decoded short matrix
    protected static final short shortTable[] = ByteCodec.shortMatrixFromString("")[0];

    protected static final short[] shortTable2 = ByteCodec.shortMatrixFromString(
        ""
    )[ 0 ];

  /** Table decoded from its packed string form. */
  protected static final short[][] table = ByteCodec.shortMatrixFromString(
"");
}
