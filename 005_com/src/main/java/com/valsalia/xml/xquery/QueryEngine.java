package com.valsalia.xml.xquery;

import com.dorlafen.parser.ParseNode;

/**
 * Stand-in for the lexer of SchemaPathQuery, which is not in this part. It keeps the expression
 * text and hands the parser a single end-of-input token.
 */
class QueryEngine {
    private final SchemaPathQuery parser;
    private String input;

    QueryEngine(SchemaPathQuery parser) {
        this.parser = parser;
    }

    void setInput(String input) {
        this.input = input;
    }

    ParseNode nextToken() {
        return new ParseNode(0);
    }
}
