package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteCodec;

/**
 * Holds a static short table decoded at class load.
 */
class XQueryTables {
    protected static final short[] shortTable2 = ByteCodec.shortMatrixFromString(
        ""
    )[ 0 ];

}
