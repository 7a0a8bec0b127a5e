package com.valsalia.sql;

class CodeTables {
    // The first table is also kept on its own for quick access.
    protected static final short[] table = com.valsalia.global.ac.if__6("")[0];
    protected static final short[][] tables = com.valsalia.global.ac.if__6("");
}
