package com.dorlafen.json.parse;

import com.dorlafen.global.ByteCodec;

/**
 * Character class table of the JSON token source, packed in a string like the other scanner
 * tables; the packed string is empty in this release.
 */
class ParseTable {
    static final short[] charClassTable = ByteCodec.shortMatrixFromString("")[0];
}
