package com.valsalia.sql;

import com.valsalia.global.TextCodec;

/**
 * An index tag: its name, key expression and filter, key length and kind (type 1 allows equal
 * keys, 2 skips a duplicate key, 3 refuses it as a primary or candidate key).
 */
public class IndexDefinition {
    public int type = 1;
    /**
     * The parsed key expression and its text.
     */
    public Object expression;
    public String expressionText;
    /**
     * The parsed FOR filter and its text; null when every record has a key.
     */
    public Object filter;
    public String filterText;
    public int keyLength;
    public boolean descending;
    /**
     * The tag name as the index file stores it.
     */
    protected byte[] name;

    /**
     * The tag name in the encoding; null when the tag has none.
     */
    public String getName(String encoding) {
        return name == null ? null : TextCodec.decode(name, encoding).trim();
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    public void copyFrom(IndexDefinition source) {
        this.type = source.type;
        this.expression = source.expression;
        this.expressionText = source.expressionText;
        this.filter = source.filter;
        this.filterText = source.filterText;
        this.keyLength = source.keyLength;
        this.descending = source.descending;
        this.name = source.name;
    }
}
