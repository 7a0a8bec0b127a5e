package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteCodec;

class XQueryTables
{
  /** Table decoded from its packed string form. */
  protected static final short[][] table = ByteCodec.shortMatrixFromString(
"");
}
