package com.valsalia.parser;

/**
 * A symbol on the parser's stack: its grammar symbol number, the value the scanner or a
 * reduction gave it, and the parser state it was pushed in.
 */
public class ParseValue {

    public int type;
    public Object value;
    public int state;

    public ParseValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public String toString() {
        return "symbol " + type + (value == null ? "" : " (" + value + ")");
    }
}
