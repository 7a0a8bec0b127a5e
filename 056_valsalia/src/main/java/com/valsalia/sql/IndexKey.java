package com.valsalia.sql;

import com.valsalia.global.ParseList;

/**
 * A key of an index as a statement declares it: its columns, its flags, and the expression the
 * key is computed from once bound.
 */
public class IndexKey {

    public boolean[] flags;
    public ParseList columns;
    public Object expression;
    /** The condition a row must meet to be in the index; null for every row. */
    public Object filter;
    /** The length of the key's bytes; 0 until computed from the expression's type. */
    public int keyLength;

    /** Pairs the key with the expression it is computed from. */
    public void bind(Object expression) {
        this.expression = expression;
    }
}
