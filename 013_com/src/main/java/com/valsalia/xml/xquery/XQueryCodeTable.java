package com.valsalia.xml.xquery;

import com.dorlafen.global.StringCodec;

class XQueryCodeTable
{
	// First table decoded from the encoded string constant
	protected static final short[] codeTable = StringCodec.toShortArrays("")[0];
}
