package com.dorlafen.json.parse;

import com.dorlafen.global.ByteCodec;

/**
 * Character classes and state transitions of the JSON lexer, packed in strings like the other
 * scanner tables; the packed strings are empty in this release.
 */
class LexerTables {
    static final short[] CHAR_CLASSES = ByteCodec.shortMatrixFromString("")[0];

    static final short[][] TRANSITIONS = ByteCodec.shortMatrixFromString("");
}
