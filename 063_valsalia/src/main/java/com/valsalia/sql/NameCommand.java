package com.valsalia.sql;

/**
 * A command naming one object (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class NameCommand extends ClauseBase
{
    protected NameCommand(String name)
    {
        this.name = name;
    }
}
