package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtils;

class XQueryTables {
    // Lookup table decoded once when the class is loaded.
    protected static final short[][] table = ByteUtils.stringToShortMatrix("");

}
