package com.valsalia.xml.parse;

import com.valsalia.global.ByteCodec;

/**
 * The tables of the XQuery declaration scanner: its character classes and state transitions. Like
 * the other parser tables of this release they are stored as empty strings.
 */
class DeclarationTables {
    static final short[] CHAR_CLASSES = ByteCodec.decodeShortTables("")[0];
    static final short[][] TRANSITIONS = ByteCodec.decodeShortTables("");
}
