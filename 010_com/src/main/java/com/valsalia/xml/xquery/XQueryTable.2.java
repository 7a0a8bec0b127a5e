package com.valsalia.xml.xquery;

import com.dorlafen.global.TableCodec;

class XQueryTable {

  protected final static short[] table2 = TableCodec.decodeShortTables("")[0];
}
