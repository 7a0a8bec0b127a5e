package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * What the SQL parser makes of its input (missing from the first commit, written from the parser
 * actions, which build it, and from the parser's callers, which read it): the statements in the
 * order they stand (ClauseBase nodes; a parsed expression is the first one) and the context of the
 * parser that read them.
 */
class StatementList {
    protected Object context;
    protected ObjectArrayList statements = new ObjectArrayList(5);
}
