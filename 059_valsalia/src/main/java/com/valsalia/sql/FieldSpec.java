package com.valsalia.sql;

/**
 * One field of an index as the SQL parser reads it: its name and length, its order type
 * (1 ascending, 2 descending, 3 min), the marked flag, and the text before and after it.
 */
public class FieldSpec {
    protected Object name;
    protected int length;
    protected int type;
    protected boolean marked;
    protected Object prefix;
    protected String prefixText;
    protected Object suffix;
    protected String suffixText;

    public FieldSpec() {
    }

    public void setName(Object name) {
        this.name = name;
    }
}
