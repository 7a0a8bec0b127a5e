package com.valsalia.sql;

/**
 * A statement naming one object (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class NameStatement extends ClauseBase
{
    protected NameStatement(String name)
    {
        this.name = name;
    }
}
