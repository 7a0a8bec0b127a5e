package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteUtils;

class XQueryTables
{
    protected static final short [] shortTable = ByteUtils.stringToShortMatrix("")[0];
}
