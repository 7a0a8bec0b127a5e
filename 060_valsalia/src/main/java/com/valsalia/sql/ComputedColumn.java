package com.valsalia.sql;

import com.valsalia.encoder.Expression;
import com.valsalia.sql.common.FieldDescriptor;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * A column of an open table as an expression: its value is the field the table's cursor holds
 * for it in the current row. The type comes from the table's own description of the field;
 * queryIndex is the position the statement asked for it under.
 */
public class ComputedColumn extends Column implements Expression {
    protected transient RecordCursor cursor;

    protected QualifiedName table;

    /** The name of the table as the statement refers to it. */
    protected String reference;

    protected int queryIndex;

    protected ComputedColumn() {
    }

    public ComputedColumn(RecordCursor cursor, int queryIndex, QualifiedName table, int columnIndex, String name,
            FieldDescriptor type, String reference) {
        super(name, columnIndex);
        copyFrom(type);
        this.queryIndex = queryIndex;
        this.cursor = cursor;
        this.table = table;
        this.reference = reference;
    }

    public void copyFrom(Column other) {
        super.copyFrom(other);
        if (other instanceof ComputedColumn) {
            ComputedColumn column = (ComputedColumn) other;
            this.cursor = column.cursor;
            this.table = column.table;
            this.reference = column.reference;
            this.queryIndex = column.queryIndex;
        }
    }

    public Object evaluate(int order, String table) throws SQLException {
        return this.cursor.getFieldValue(this, order, table);
    }

    public int getPrecision(int sqlType) throws SQLException {
        return getLength();
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        if (this.reference != null) {
            buffer.append(this.reference).append('.');
        }
        return buffer.append(this.name);
    }
}
