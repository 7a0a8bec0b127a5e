package com.valsalia.sql;

import com.dorlafen.global.IntObjectList;

/**
 * CREATE SEQUENCE [IF NOT EXISTS] name [options]: the parser's statement, run by the connection
 * through SequenceManager.createSequence. Its type, 24, is the first after the other DDL types
 * (nothing else names one for it).
 */
class CreateSequence extends ObjectBase {
    protected final Boolean ifNotExists;
    protected final IntObjectList options;

    protected CreateSequence(Boolean ifNotExists, StatementInfo sequence, IntObjectList options) {
        super(24, sequence);
        this.ifNotExists = ifNotExists;
        this.options = options;
    }
}
