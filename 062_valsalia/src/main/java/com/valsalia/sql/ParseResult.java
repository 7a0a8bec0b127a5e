package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * What the SQL parser gives for a text: its statements in source order and the statement type the
 * parser's state held when the first one was read.
 */
public class ParseResult {
    public int type;
    public ObjectArrayList statements = new ObjectArrayList(1);
}
