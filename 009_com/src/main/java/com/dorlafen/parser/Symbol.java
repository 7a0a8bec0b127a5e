package com.dorlafen.parser;

/**
 * A symbol of an LR parse: its number in the grammar, its value, and the parser state it was
 * pushed in.
 */
public class Symbol {
    public final int sym;
    public Object value;
    public int parseState;

    public Symbol(int sym, Object value) {
        this.sym = sym;
        this.value = value;
    }

    public Symbol(int sym) {
        this(sym, null);
    }
}
