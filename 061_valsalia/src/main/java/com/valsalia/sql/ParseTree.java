package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * The statements of a parsed SQL text (in no file), written from ParserActions, which adds each
 * statement in input order and notes the token count when the first one is reduced, and the
 * connection and SqlParser, which take the statements.
 */
class ParseTree {
    int position;
    ObjectArrayList nodes = new ObjectArrayList();
}
