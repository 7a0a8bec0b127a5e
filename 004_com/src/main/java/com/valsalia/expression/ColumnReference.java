package com.valsalia.expression;

import com.valsalia.sql.common.ColumnDescriptor;

/**
 * A column of a table named in an expression, with its position in the row.
 */
public class ColumnReference extends Expression {
    private final ColumnDescriptor column;
    private final int index;
    private com.valsalia.sql.RowContext row;

    public ColumnReference(ColumnDescriptor column, int index) {
        super(0, null);
        this.column = column;
        this.index = index;
    }

    public ColumnDescriptor getColumn() {
        return column;
    }

    public int getIndex() {
        return index;
    }

    /** The record this column reads its value from. */
    public com.valsalia.sql.RowContext getRow() {
        return row;
    }

    public void bind(com.valsalia.sql.RowContext row) {
        this.row = row;
    }

    public int getDataType() {
        return column.getType();
    }

    @Override
    public String toString() {
        return column.getTypeName();
    }
}
