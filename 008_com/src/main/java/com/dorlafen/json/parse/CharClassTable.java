package com.dorlafen.json.parse;

import com.dorlafen.global.ByteCodec;

/**
 * Character classes of the JSON array lexer, packed in a string like the lexer's other tables;
 * the packed string is empty in this release.
 */
class CharClassTable {
    static final short[] values = ByteCodec.unpack("")[0];
}
