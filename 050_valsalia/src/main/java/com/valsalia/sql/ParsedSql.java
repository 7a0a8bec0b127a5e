package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * What the parser gives for an SQL text (ParserActions' start rules): its commands in order and
 * the count of parameter markers the lexer met, which DatabaseConnection reads to run the
 * commands and to list only views without parameters.
 */
class ParsedSql {
    protected final ObjectList commands = new ObjectList(5);
    protected int columnCount;
}
