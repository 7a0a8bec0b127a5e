package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

/**
 * What the SQL parser hands back: the statements of the text in source order, and the count of
 * parameter markers the scanner had found when the first one was reduced, as PreparedStatementImpl
 * reads it. Written from its callers ParseActions (cases 0 to 2), SqlStatement, ExpressionEvaluator
 * and PreparedStatementImpl.
 */
class ParseResult {
    protected int parameterCount;

    protected final ArrayObjectList queries = new ArrayObjectList(1);
}
