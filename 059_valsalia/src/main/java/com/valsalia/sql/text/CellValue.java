package com.valsalia.sql.text;

import com.valsalia.sql.Column;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.common.QualifiedName;

/**
 * A visible column of a text table: its values are the table's fields of the row source's
 * current row, decoded by the column's codec in charset.
 */
class CellValue extends Column {
    final TextFileTable table;
    final ColumnInfo column;
    final String charset;
    private int mode;

    CellValue(TextFileTable table, RowSource rows, int index, QualifiedName owner, ColumnInfo column, String charset) {
        super(rows, owner, index, column.getColumnName(), column, null);
        this.table = table;
        this.column = column;
        this.charset = charset;
    }

    void setMode(int mode) {
        this.mode = mode;
    }
}
