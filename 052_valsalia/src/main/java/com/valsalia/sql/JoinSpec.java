package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A table given by its rows in a FROM list, written from the parser action that builds it: the
 * rows, the name and the column names it is given, and the encoding current at parse time.
 */
class JoinSpec {
    protected String name;

    protected ObjectList columns;

    protected ObjectList values;

    protected String encoding;

    protected JoinSpec(String name, ObjectList columns, ObjectList values, String encoding) {
        this.name = name;
        this.columns = columns;
        this.values = values;
        this.encoding = encoding;
    }
}
