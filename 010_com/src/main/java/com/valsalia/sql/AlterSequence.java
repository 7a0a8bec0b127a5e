package com.valsalia.sql;

import com.dorlafen.global.IntObjectList;

/**
 * ALTER SEQUENCE name options (type 26), run through SequenceManager.alterSequence.
 */
class AlterSequence extends ObjectBase {
    protected final IntObjectList options;

    protected AlterSequence(StatementInfo sequence, IntObjectList options) {
        super(26, sequence);
        this.options = options;
    }
}
