package com.valsalia.xml.xquery;

import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.parse.ResultStream;

/**
 * Stand-in for the XQuery lexer of XQueryTestSuite, which is not in this part (the XQuery parse
 * tables are empty strings as well). It keeps the source and hands the parser a single
 * end-of-input token, so XQuery stops at the parser.
 */
class QueryExecutor {
    private final XQueryTestSuite parser;
    private ResultStream source;

    QueryExecutor(XQueryTestSuite parser) {
        this.parser = parser;
    }

    void setSource(ResultStream source) {
        this.source = source;
    }

    ParseNode nextToken() {
        return new ParseNode(0);
    }
}
