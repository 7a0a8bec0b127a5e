package com.valsalia.sql.common;

import com.dorlafen.global.ObjectList;

/** The rows a query gave, which can be handed out again as a fresh result set (copy). */
public class QueryResult extends ListResultSet {
    private final ColumnMeta[] resultColumns;
    private final ObjectList resultRows;

    public QueryResult(ColumnMeta[] columns, ObjectList rows, String encoding) {
        super(columns, rows, encoding);
        this.resultColumns = columns;
        this.resultRows = rows;
    }

    public QueryResult copy() {
        return new QueryResult(resultColumns, resultRows, encoding);
    }
}
