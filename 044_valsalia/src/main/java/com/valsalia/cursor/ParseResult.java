package com.valsalia.cursor;

/**
 * A grammar symbol on the parse stack: its symbol code, its semantic value, and the parse state
 * the parser was in after it was shifted.
 */
public class ParseResult {
    /** The code of the symbol, a SymbolID code for a token. */
    public int code;
    /** The value the scanner or a reduction gave it. */
    public Object value;
    /** The parse state after this symbol. */
    public int state;

    public ParseResult(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    public ParseResult(int code) {
        this(code, null);
    }

    public String toString() {
        return "#" + code + (value == null ? "" : "(" + value + ")");
    }
}
