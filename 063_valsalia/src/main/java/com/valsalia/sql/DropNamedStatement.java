package com.valsalia.sql;

/**
 * A DROP of an object named by a plain name (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class DropNamedStatement extends ClauseBase
{
    protected DropNamedStatement(String name, Boolean unique)
    {
        this.name = name;
        this.unique = unique;
    }

    Boolean unique;
}
