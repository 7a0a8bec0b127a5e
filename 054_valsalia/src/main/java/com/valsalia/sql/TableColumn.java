package com.valsalia.sql;

import com.valsalia.sql.common.ColumnSpec;
import com.valsalia.sql.common.QuerySource;

/**
 * A column of a table as a result reads it: the row source that owns it, its position in the
 * result, the query it comes from, its slot in the table's row values, its name, its SQL
 * description and the charset of its name.
 */
public class TableColumn extends ColumnInfo {

    protected RowSource owner;
    protected int position;
    protected QuerySource query;
    protected int slot;
    protected String name;
    protected ColumnSpec spec;
    protected String encoding;

    protected TableColumn() {
    }

    protected TableColumn(RowSource owner, int position, QuerySource query, int slot, String name, ColumnSpec spec,
            String encoding) {
        this.owner = owner;
        this.position = position;
        this.query = query;
        this.slot = slot;
        this.name = name;
        this.spec = spec;
        this.encoding = encoding;
    }

    public String getName() {
        return name;
    }

    /** Takes over every setting of source, which must be a TableColumn. */
    public void copyFrom(ColumnInfo source) {
        TableColumn column = (TableColumn) source;
        owner = column.owner;
        position = column.position;
        query = column.query;
        slot = column.slot;
        name = column.name;
        spec = column.spec;
        encoding = column.encoding;
    }
}
