package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtils;

class XQueryTables {
	protected static final short[] table2 = ByteUtils.stringToShortMatrix("")[0];

    protected static final short [] shortTable = ByteUtils.stringToShortMatrix("")[0];

    // Lookup table decoded once when the class is loaded.
    protected static final short[][] table = ByteUtils.stringToShortMatrix("");

}
