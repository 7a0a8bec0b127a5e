package com.valsalia.sql;

/**
 * DROP SEQUENCE [IF EXISTS] name (type 25), run through SequenceManager.dropSequence.
 */
class DropSequence extends ObjectBase {
    protected final Boolean ifExists;

    protected DropSequence(Boolean ifExists, StatementInfo sequence) {
        super(25, sequence);
        this.ifExists = ifExists;
    }
}
