package com.dorlafen.json.parse;

import com.dorlafen.global.ByteCodec;

/**
 * Character classes and state transitions of the JSON object lexer, packed in strings like the
 * lexer's other tables; the packed strings are empty in this release.
 */
class LexerTables {
    static final short[] charClassMap = ByteCodec.unpack("")[0];

    static final short[][] transitionTable = ByteCodec.unpack("");
}
