package com.valsalia.sql;

import com.dorlafen.parsing.ParseSymbol;

/**
 * A symbol of the SQL parser: its number, value and the span of SQL text it covers.
 */
class Symbol extends ParseSymbol {
    /** The first and one past the last char of the text it covers; 0 when it covers none. */
    long start;
    long end;
    /** The code the scanner gives a keyword or operator token (1101 for a comparison, ...). */
    int type;

    Symbol(int sym, Object value) {
        super(sym, value);
    }

    Symbol(int sym, long start, long end, Object value) {
        super(sym, value);
        this.start = start;
        this.end = end;
    }
}
