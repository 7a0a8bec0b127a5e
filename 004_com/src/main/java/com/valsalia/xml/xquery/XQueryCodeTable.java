package com.valsalia.xml.xquery;

import com.dorlafen.global.NumberCodec;

class XQueryCodeTable
{
	// First table decoded from the encoded string
	protected static final short codeTable2[]=NumberCodec.decodeTables("")[0];
}
