package com.valsalia.sql;

/**
 * DROP FUNCTION or PROCEDURE (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class DropRoutineStatement extends ClauseBase
{
    protected DropRoutineStatement(String name, Boolean isFunction)
    {
        this.name = name;
        this.isFunction = isFunction;
    }

    Boolean isFunction;
}
