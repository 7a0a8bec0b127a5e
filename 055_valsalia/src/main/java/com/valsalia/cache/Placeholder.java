package com.valsalia.cache;

import com.valsalia.global.NameBuilder;

import java.sql.SQLException;

/**
 * A statement parameter marker ("?" or a named parameter of a call): index is its 0-based slot in
 * the statement's parameter rows (Query.valueRows). Nothing in this part hands a marker its bound
 * value, so it evaluates to itself and stays unresolved (isPlaceholder), as the executors read it.
 */
public class Placeholder implements Expression, NameBuilder {
    private final int index;

    private String name;

    public Placeholder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A marker's value varies from one execution to the next. */
    public boolean isPlaceholder() {
        return true;
    }

    public Object evaluate(int row, String restriction) throws SQLException {
        return this;
    }

    public int byteLength(int sqlType) throws SQLException {
        return ExprOperators.fixedSize(sqlType);
    }

    public int getSqlType() {
        return -80298029;
    }

    /** "?" and the index (such as ?3) when unnamed, else the name upper-cased. */
    public StringBuffer appendTo(StringBuffer buffer) {
        return name == null ? buffer.append('?').append(index) : buffer.append(name.toUpperCase());
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
