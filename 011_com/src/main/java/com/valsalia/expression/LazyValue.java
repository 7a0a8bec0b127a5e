package com.valsalia.expression;

import com.dorlafen.expression.Expression;
import com.dorlafen.table.TableValue;
import com.valsalia.sql.CacheBase;

/**
 * A default value kept as the text the file gives it until it is used; Yes and No become a
 * boolean once the column is bound.
 */
public class LazyValue implements TableValue, Expression {
    private final String text;
    private Boolean bool;

    public LazyValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setBoolean(Boolean value) {
        this.bool = value;
    }

    public void bind(CacheBase owner) {
    }

    public Object evaluate(int opening, String charset) {
        return bool != null ? bool : text;
    }
}
