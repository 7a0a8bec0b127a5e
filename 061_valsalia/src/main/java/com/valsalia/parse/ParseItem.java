package com.valsalia.parse;

/**
 * A symbol on the SQL parser's value stack (in no file), written from ParserActions, which reads
 * each right-hand symbol's value and returns the left-hand symbol's type with the value it built.
 * A token also has the type the lexer gives it (an operator's, or a data type's SQL type) and, for
 * an option keyword, the key its option is kept under. On the parser's stack it also holds the
 * state the parser went to with it.
 */
public class ParseItem
{
    public int type;
    public int key;
    public Object value;
    public int state;

    public ParseItem(int type, Object value)
    {
        this.type = type;
        this.value = value;
    }
}
