/*
 * Holds a table reference, a nullable flag and a column map on an AbstractColumns node whose kind
 * is set to 60.
 */
package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

class Binding extends AbstractColumns {

    protected FileInfo tableRef;
    protected Boolean nullable;
    protected ArrayObjectList columnMap;

    protected Binding(FileInfo tableRef, Boolean nullable, ArrayObjectList columnMap) {
        this.kind = 60;
        this.tableRef = tableRef;
        this.nullable = nullable;
        this.columnMap = columnMap;
    }
}
