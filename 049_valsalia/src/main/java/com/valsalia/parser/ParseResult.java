package com.valsalia.parser;

/**
 * A symbol on the parser's stack: the grammar symbol's number (kind) and the value its
 * reduction built, a token's text or a type code.
 */
public class ParseResult {
    public int kind;
    public Object value;

    public ParseResult(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
