package com.valsalia.sql;

/**
 * A statement with nothing in it, such as a lone semicolon: it runs no work and adds no result.
 */
class EmptyStatement extends RecordBase {

    protected EmptyStatement() {
        this.typeCode = 9;
    }
}
