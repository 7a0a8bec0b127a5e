package com.valsalia.sql;

import com.dorlafen.global.DataHandle;
import com.dorlafen.parser.ParseItem;

/**
 * Stand-in for the SQL lexer that QueryParser reads its tokens from, which is in no part of this
 * release. Its token codes are those of the parser's tables, which are empty here, so the parser
 * stops before it asks for a token (ParseState.parse). This holds the input, the mode and the
 * dialect and gives only the end of input.
 */
class ParserState {
    int mode;
    int dialect;
    private DataHandle input;

    void setInput(DataHandle input) {
        this.input = input;
    }

    int getTokenCount() {
        return 1;
    }

    ParseItem getToken(int index) {
        return new ParseItem(0);
    }
}
