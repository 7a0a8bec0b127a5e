package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A table source with two names and a column list, written from the parser actions that build
 * it: the source, the two names, the columns and the alias.
 */
class CreateTableSpec {
    protected Object source;

    protected String first;

    protected String second;

    protected ObjectList columns;

    protected String alias;

    protected CreateTableSpec(Object source, String first, String second, ObjectList columns, String alias) {
        this.source = source;
        this.first = first;
        this.second = second;
        this.columns = columns;
        this.alias = alias;
    }
}
