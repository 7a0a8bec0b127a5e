package com.dorlafen.resultset;

import com.dorlafen.global.ByteCodec;

/**
 * State transitions and character classes of the JSON scanner, packed in strings like the other
 * scanner tables; the packed strings are empty in this release.
 */
class LexerTables {
    static final short[] TRANSITION_TABLE = ByteCodec.shortMatrixFromString("")[0];

    static final short[][] CHAR_CLASS_TABLE = ByteCodec.shortMatrixFromString("");
}
