/*
 * A node built with node code 68 that, after its base rows, adds one row {"INSERT", "COLUMN",
 * column, alias} for each entry in its column list.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;

class ColumnsInfoTable extends NodeValue {

    protected ObjectList columns;
    protected Object owner;

    protected ColumnsInfoTable(QualifiedName columnName, ObjectList columns,
            Object owner) {
        super(68, columnName);
        this.columns = columns;
        this.owner = owner;
    }

    protected void collectRows(ObjectList row) {
        super.collectRows(row);
        // A null column list adds nothing beyond the base rows.
        if (columns != null) {
            for (int i = 0; i < columns.length(); i++) {
                row.add(new Object[] {"INSERT", "COLUMN", 
                                            columns.get3(i),
                                            alias });
            }
        }
    }

}
