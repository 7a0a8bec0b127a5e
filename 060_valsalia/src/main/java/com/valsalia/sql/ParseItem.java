package com.valsalia.sql;

/**
 * A symbol the parser reduced, with the value built for it.
 */
public class ParseItem {
    public final int symbol;
    public final Object value;

    public ParseItem(int symbol, Object value) {
        this.symbol = symbol;
        this.value = value;
    }
}
