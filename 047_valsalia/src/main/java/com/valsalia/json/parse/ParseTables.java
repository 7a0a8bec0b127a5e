/*
 * Holds two static short tables that BigEndianWriter.unpackFromStrings builds when the class
 * loads.
 */
package com.valsalia.json.parse;

import com.valsalia.global.BigEndianWriter;

class ParseTables {
    protected final static short parseTable[] = BigEndianWriter.unpackFromStrings("")[0];
    protected final static short transitionTable[][] = BigEndianWriter.unpackFromStrings("");
    
}
