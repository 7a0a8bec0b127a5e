package com.valsalia.sql;

/**
 * An empty statement (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class EmptyStatement extends ClauseBase
{
    protected EmptyStatement()
    {
    }
}
