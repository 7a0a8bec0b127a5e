package com.dorlafen.parser;

import com.dorlafen.parsing.ParseSymbol;

/**
 * A symbol of the SQL parser: its number, value and the span of SQL text it covers.
 */
public class Symbol extends ParseSymbol {
    /** The first and one past the last char of the text it covers; 0 when it covers none. */
    public long start;
    public long end;
    /** The code the scanner gives a keyword or operator token (1101 for a comparison, ...). */
    public int type;

    public Symbol(int sym, Object value) {
        super(sym, value);
    }

    public Symbol(int sym, long start, long end, Object value) {
        super(sym, value);
        this.start = start;
        this.end = end;
    }
}
