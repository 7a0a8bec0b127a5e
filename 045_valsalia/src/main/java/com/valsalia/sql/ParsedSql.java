package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * What the parser makes of an SQL text: its statements in order and the number of parameter
 * markers they hold.
 */
public class ParsedSql {
    /** The parser's context the statements were read in. */
    public Object context;
    /** The SqlStatements, in text order. */
    public final ObjectList statements = new ObjectList();
    public int parameterCount;
}
