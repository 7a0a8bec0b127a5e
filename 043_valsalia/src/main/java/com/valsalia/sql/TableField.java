package com.valsalia.sql;

import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.Identifier;

/**
 * A field of an open table: its index, the identifier it is known by, the position of its native
 * column among the file's columns, that column's description and the encoding of its name and text.
 */
public abstract class TableField extends FieldDescriptor {
    protected Table table;
    protected int index;
    protected Identifier ident;
    public int position;
    protected BaseColumn columnInfo;
    protected String encoding;

    protected TableField(Table table, int index, Identifier ident, int position, String name, BaseColumn column,
            String encoding) {
        this.table = table;
        this.index = index;
        this.ident = ident;
        this.position = position;
        this.columnName = name;
        this.columnInfo = column;
        this.encoding = encoding;
    }

    protected TableField() {
    }

    public void copyFrom(FieldDescriptor sourceField) {
        super.copyFrom(sourceField);
        if (sourceField instanceof TableField) {
            TableField other = (TableField) sourceField;
            table = other.table;
            index = other.index;
            ident = other.ident;
            position = other.position;
            columnInfo = other.columnInfo;
            encoding = other.encoding;
        }
    }
}
