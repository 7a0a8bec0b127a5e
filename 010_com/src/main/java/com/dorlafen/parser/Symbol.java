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
    /**
     * The key of an option: the number of the first symbol that wraps this one as its value (126
     * to 133 for the sequence options, 139 and 140 for the transaction options), the key the
     * parser collects options under.
     */
    public int key;

    public Symbol(int sym, Object value) {
        super(sym, value);
        if (value instanceof Symbol && ((Symbol) value).key == 0) {
            ((Symbol) value).key = sym;
        }
    }

    public Symbol(int sym, long start, long end, Object value) {
        super(sym, value);
        this.start = start;
        this.end = end;
    }
}
