package com.valsalia.expr;

/**
 * A key column as an index holds it: the column's literal text, one per column of the key, in
 * key order.
 */
public class Literal {

    private final String text;

    public Literal(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
