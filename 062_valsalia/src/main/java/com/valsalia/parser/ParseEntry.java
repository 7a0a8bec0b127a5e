package com.valsalia.parser;

/**
 * A symbol on the SQL parser's stack: its grammar symbol code, the value the tokenizer or a reduce
 * action gave it (an option's entry also carries the option's key), the start and end offsets of
 * its text in the statement, and the parse state it was pushed with.
 */
public class ParseEntry {
    public int code;
    public int key;
    public Object value;
    public int start;
    public int end;
    int state;

    public ParseEntry(int code, Object value) {
        this.code = code;
        this.value = value;
    }
}
