package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;

/**
 * Stand-in for the key encoding of a collating sequence that is kept neither as a one-level nor
 * as a two-level byte table (IndexRoot.translateKey and mapKeyOrder). No such sequence is in any
 * file of this program, and graph.KeyTypes refuses a tag that names one, so the keys keep their
 * bytes here, as under MACHINE.
 */
final class KeyEncoder {
    private KeyEncoder() {
    }

    /** The sort key of a key of columnCount bytes: its bytes. */
    static byte[] encodeByType(byte[] key, int columnCount) {
        return key;
    }

    /** The key a sort key stands for, without its trailing zeros, as mapKeyOrder gives it under MACHINE. */
    static byte[] encodeRaw(byte[] key) {
        return ArgumentUtil.trimTrailing(key, (byte) 0);
    }
}
