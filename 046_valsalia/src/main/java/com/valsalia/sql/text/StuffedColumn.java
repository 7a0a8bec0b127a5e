package com.valsalia.sql.text;

import com.valsalia.sql.CursorOwner;
import com.valsalia.sql.FieldValueSource;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.ColumnScope;

import java.sql.SQLException;

/**
 * A column of a text table as a cursor on it shows it: the column's definition, and its value at
 * the cursor's current record, which the cursor reads.
 */
class StuffedColumn extends FieldValueSource {
    /** The table's column. */
    final BaseColumn column;
    private final CursorOwner owner;
    private final int index;
    private final String encoding;

    /**
     * @param widths   the CSV table whose column widths were measured, or null; the column's
     *                 definition gives its size here
     * @param owner    the cursor the value is read at
     * @param index    the column's place among the visible columns
     * @param scope    the table the column belongs to
     * @param encoding character set of text kept as bytes
     */
    StuffedColumn(ColumnWidthProvider widths, CursorOwner owner, int index, ColumnScope scope, BaseColumn column,
                  String encoding) {
        this.column = column;
        this.owner = owner;
        this.index = index;
        this.encoding = encoding;
        setSqlType(column.getSqlType());
        setLength(column.getLength());
        setPrecision(column.getPrecision());
        setScale(column.getScale());
        setDefaultValue(column.getDefaultValue());
        hidden = column.hidden;
    }

    public String getName() {
        return column.getName();
    }

    public Object getValue() throws SQLException {
        return owner.getObject(this, index, encoding);
    }
}
