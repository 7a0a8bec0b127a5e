package com.valsalia.parse;

/**
 * A grammar symbol on the parser's stack (missing from the first commit, written from the parser
 * actions and the parser): code is its terminal or nonterminal number, value what the scanner or a
 * rule's action made of it, state the parse state the parser was in once it was pushed.
 */
public class Symbol {
    public int code;
    public Object value;
    public int state;

    public Symbol(int code, Object value) {
        this.code = code;
        this.value = value;
    }
}
