/*
 * A command with code 68 over a table operand that carries insert columns and a value.
 * collectColumns appends one INSERT COLUMN entry with the column and source for each column, after
 * the superclass's entries. It adds none when columns is null.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

class ColumnInsertRows extends SqlCommand {
    protected ObjectList columns;
    protected Object value;

    protected ColumnInsertRows(Operand table, ObjectList columns, Object value) {
        super(68, table);
        this.columns = columns;
        this.value = value;
    }

    protected void collectColumns(ObjectList authorities) {
        super.collectColumns(authorities);
        if (null != columns) {
            for (int i = 0; i < columns.size(); i++) {
                Object[] authority = {"INSERT", "COLUMN", columns.get(i), source};
                authorities.add(authority);
            }
        }
    }

}
