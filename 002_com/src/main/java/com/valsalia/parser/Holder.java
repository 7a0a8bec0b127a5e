package com.valsalia.parser;

/**
 * A symbol on the parse stack: its number in the grammar, its value, and where its text starts
 * (left) and ends (right) in the statement. A token's intValue is its own number, such as the
 * operator it stands for.
 */
public class Holder {
    public int sym;
    public Object value;
    public int intValue;
    public int left;
    public int right;
    public int flags;

    public Holder(int sym, Object value) {
        this.sym = sym;
        this.value = value;
        if (value instanceof Number)
            this.intValue = ((Number) value).intValue();
    }

    public Holder(int sym, int intValue) {
        this.sym = sym;
        this.intValue = intValue;
    }

    public Holder(int sym, Object value, int left, int right) {
        this(sym, value);
        this.left = left;
        this.right = right;
    }

    public String toString() {
        return "#" + sym + (value == null ? "" : " " + value);
    }
}
