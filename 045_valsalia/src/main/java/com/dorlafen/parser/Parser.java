package com.dorlafen.parser;

/**
 * The SQL parser that runs the grammar's actions: the symbol every action is handed. An action
 * that reduces the whole statement list calls finishParsing, after which the parse stops.
 */
public class Parser {
    /** Set once the statement list is reduced; the parse reads no further token. */
    protected boolean done;

    public void finishParsing() {
        done = true;
    }
}
