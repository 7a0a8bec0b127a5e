package com.valsalia.parser;

/**
 * An entry of the LR parse stack: the grammar symbol (id), the parser state it was pushed in,
 * the span of characters it covers (left, right; -1 when unknown) and the value its reduction or
 * scan gave.
 */
public class Symbol {
    public int id;
    public int state;
    public int left = -1;
    public int right = -1;
    public Object value;

    /** The symbol id in the given parser state, as the start of a parse pushes it. */
    public Symbol(int id, int state) {
        this.id = id;
        this.state = state;
    }

    /** The symbol id spanning characters left to right. */
    public Symbol(int id, int left, int right) {
        this.id = id;
        this.left = left;
        this.right = right;
    }

    /** The symbol id with the value a reduction gave (ParserActions). */
    public Symbol(int id, Object value) {
        this.id = id;
        this.value = value;
    }
}
