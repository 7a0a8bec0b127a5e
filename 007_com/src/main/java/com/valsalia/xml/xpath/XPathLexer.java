package com.valsalia.xml.xpath;

import com.dorlafen.global.DataHandle;
import com.dorlafen.parser.ParseItem;

/**
 * Stand-in for the XPath lexer, which is in no part of this release. Its token codes are those of
 * XPathStatement's tables, which are empty here, so the parser stops before it asks for a token.
 * This holds the input and gives only the end of input.
 */
class XPathLexer {
    private DataHandle input;

    void reset(DataHandle input) {
        this.input = input;
    }

    ParseItem nextToken() {
        return new ParseItem(0);
    }
}
