package com.valsalia.parser;

/**
 * A symbol on the parse stack: its grammar symbol, the parser state it was shifted or reduced
 * into, the character range it covers (-1 when unknown) and its value.
 */
public class ParseNode {
    public int symbol;
    public int parseState;
    public int left = -1;
    public int right = -1;
    public Object value;

    /** A node in the given parser state, such as the bottom of the stack. */
    public ParseNode(int symbol, int parseState) {
        this.symbol = symbol;
        this.parseState = parseState;
    }

    /** A node that carries a value, such as a reduced rule's result. */
    public ParseNode(int symbol, Object value) {
        this.symbol = symbol;
        this.value = value;
    }

    /** A node over a range of the input, such as an error node. */
    public ParseNode(int symbol, int left, int right) {
        this.symbol = symbol;
        this.left = left;
        this.right = right;
    }
}
