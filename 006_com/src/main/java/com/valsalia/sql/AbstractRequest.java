package com.valsalia.sql;

/**
 * Adds two public clause fields; no behaviour beyond AbstractCursor.
 */
abstract class AbstractRequest extends AbstractCursor {
    public BinaryValue3 newClause;
    public BinaryValue3 tryClause;
}
