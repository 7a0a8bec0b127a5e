package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A FROM item the parser builds from a column name, its conditions and a column list (missing
 * from the first commit, written from the parser action that builds it), with the statement's
 * text.
 */
class ColumnTableSource
{
    protected ColumnTableSource(String column, ObjectArrayList conditions, ObjectArrayList columns, String sql)
    {
        this.column = column;
        this.conditions = conditions;
        this.columns = columns;
        this.sql = sql;
    }

    String column;
    ObjectArrayList conditions;
    ObjectArrayList columns;
    String sql;
}
