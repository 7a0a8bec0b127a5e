package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * What the parse of one SQL text gives (AbstractConnection.parseSql): its statement nodes
 * (SqlCommand) in order, and the count of its parameter markers, which the connection reports as
 * a view's or procedure's number of input parameters (0 for a view that takes none).
 */
class ParseResult {
    protected final ObjectArrayList statements = new ObjectArrayList();
    protected int type;
}
