/*
 * Source column that keeps an AbstractTable2 reference so that its display size can come from that
 * table's column width.
 */
package com.valsalia.sql;

import java.sql.SQLException;

final class IndexedQuery2 extends SourceColumn {

    transient AbstractTable2 index;


    protected IndexedQuery2(AbstractTable2 table, RowSource table2, com.dorlafen.global.QualifiedName tableName, int columnType, com.dorlafen.sql.Column column, String defaultValue)
            throws SQLException {
        super(table2, tableName, columnType, column.asString(defaultValue), column, defaultValue);
        this.index = table;
    }

    @Override
    public void copyFrom(com.dorlafen.sql.Column col) {
        super.copyFrom(col);

        // Only another IndexedQuery2 carries an index. Copying from any other column keeps the
        // current one.
        if (col instanceof IndexedQuery2) {
            this.index = ((IndexedQuery2) col).index;
        }
    }

    @Override
    public int getDisplaySize() {
        // With no index, or a column index of 100001 or more, the superclass size is used.
        if ((index != null) && (self().getColumnIndex() < 100001)) {
            return index.getColumnWidth(self().getColumnIndex());
        }

        return super.getDisplaySize();
    }

}
