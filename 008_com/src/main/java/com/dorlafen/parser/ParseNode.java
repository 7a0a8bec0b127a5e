package com.dorlafen.parser;

/**
 * A grammar symbol on the parser's stack: its number, the parse state it was pushed in, where its
 * text lies in the input and the value built for it.
 */
public class ParseNode {
    public int symbol;
    public int state;
    public long left;
    public long right;
    public Object value;
    /** The int the scanner gives a symbol; a nonzero one on CREATE TABLE's start means IF NOT EXISTS. */
    public int intValue;

    public ParseNode(int symbol, long left, long right, Object value) {
        this.symbol = symbol;
        this.left = left;
        this.right = right;
        this.value = value;
    }

    public ParseNode(int symbol, Object value) {
        this(symbol, -1, -1, value);
    }

    public ParseNode(Object value) {
        this(-1, -1, -1, value);
    }

    /** A copy of another symbol: its number, place in the input, value and int, as a reduce action passes one on. */
    public ParseNode(ParseNode other) {
        this(other.symbol, other.left, other.right, other.value);
        this.intValue = other.intValue;
    }

    @Override
    public String toString() {
        return "#" + symbol + (value == null ? "" : " " + value);
    }
}
