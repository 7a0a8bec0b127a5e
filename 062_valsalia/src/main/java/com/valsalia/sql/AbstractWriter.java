package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A parsed SQL statement: its command code, its alias and the SQL text it was parsed from.
 * appendTo lists what the statement touches, one Object[] {command, object kind, object, SQL
 * text} a row, for the INFORMATION_PARSER tables; each statement adds its own rows.
 *
 * Still to be written from SqlParseActions: nodes and subqueries (the parser's scope lists).
 */
abstract class AbstractWriter {
    protected int commandType;
    protected String alias;
    protected String text;

    protected void appendTo(ObjectArrayList list) {
    }
}
