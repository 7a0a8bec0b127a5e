package com.valsalia.xml.xquery;

import com.dorlafen.global.CodeTables;

class XQueryCodeTable
 {
 // Code table loaded once from the shared table helper
 protected static final short[] codeTable2 = CodeTables.loadShortTables("")[0] ;
}
