package com.dorlafen.parsing;

/**
 * A symbol on the stack of an LR parser: its symbol number, its value and the parser state it
 * was pushed in.
 */
public class ParseSymbol {
    public int sym;
    public int state = -1;
    public Object value;
    /** Where the symbol starts in the input. */
    public long offset;

    public ParseSymbol(int sym) {
        this(sym, null);
    }

    public ParseSymbol(int sym, Object value) {
        this.sym = sym;
        this.value = value;
    }

    @Override
    public String toString() {
        return "#" + sym + (value == null ? "" : " " + value);
    }
}
