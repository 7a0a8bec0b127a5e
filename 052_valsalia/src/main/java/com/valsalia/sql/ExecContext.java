package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * What parsing one SQL text gives, written from the parser actions that build it and the plan
 * that runs it: the statements in source order and the parser's count taken when the first
 * statement was reduced.
 */
class ExecContext {
    protected int rowCount;

    protected ObjectList items = new ObjectList(1);
}
