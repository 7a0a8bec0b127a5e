package com.dorlafen.parser2;

import com.dorlafen.global.ByteCodec;

/**
 * Character classes and state transitions of the JSON tokenizer, packed in strings like the
 * tokenizer's other tables; the packed strings are empty in this release.
 */
class LexerTables {
    static final short[] CHAR_CLASS = ByteCodec.unpack("")[0];

    static final short[][] TRANSITIONS = ByteCodec.unpack("");
}
