package com.valsalia.sql.text;

import com.valsalia.sql.CursorContext;
import com.valsalia.sql.ValueSource;
import com.valsalia.sql.common.TableSpec;

import java.sql.SQLException;

/**
 * A column of a mapped text file as a result set on it shows it: the column's definition, and its
 * value at the result set's current row, which the result set reads.
 */
class TextField extends ValueSource {
    /** The table's column; its length selects the field slot of a row. */
    final TextColumn column;
    private final CursorContext context;
    private final int index;
    private final String encoding;

    /**
     * @param table    the mapped file the column belongs to
     * @param context  the result set the value is read at
     * @param index    the column's place among the visible columns
     * @param spec     the options the table was opened with
     * @param encoding character set the field's bytes are decoded with
     */
    TextField(TextFileTable table, CursorContext context, int index, TableSpec spec, TextColumn column,
              String encoding) {
        this.column = column;
        this.context = context;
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
        return context.getValue(this, index, encoding);
    }
}
