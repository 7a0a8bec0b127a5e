package com.valsalia.sql;

/**
 * A statement naming a sequence (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class SequenceStatement extends ClauseBase
{
    protected SequenceStatement(String name)
    {
        this.name = name;
    }
}
