package com.dorlafen.parser;

/**
 * One entry of the SQL parser's stack: a token from the lexer or a symbol a grammar action
 * produced, with its value and where it stands in the SQL text.
 */
public class ParseValue {
    /** The grammar symbol's number. */
    public int sym;
    /** The token's or the action's value. */
    public Object value;
    /** The token's integer attribute (an operator code, a flag). */
    public int intValue;
    /** Start and end offsets of the symbol's text in the SQL. */
    public long left;
    public long right;

    public ParseValue(int sym, Object value) {
        this.sym = sym;
        this.value = value;
    }
}
