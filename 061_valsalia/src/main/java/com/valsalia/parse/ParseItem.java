package com.valsalia.parse;

/**
 * A symbol on the SQL parser's value stack (in no file), written from ParserActions, which reads
 * each right-hand symbol's value and returns the left-hand symbol's number with the value it
 * built.
 */
public class ParseItem
{
    public int symbol;
    public Object value;

    public ParseItem(int symbol, Object value)
    {
        this.symbol = symbol;
        this.value = value;
    }
}
