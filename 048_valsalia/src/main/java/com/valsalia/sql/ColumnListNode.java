/*
 * Statement node of kind 124 that pairs a target FileInfo with a list of columns.
 */
package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

class ColumnListNode extends AbstractColumns {
    protected FileInfo target;

    protected ArrayObjectList columns;

    protected ColumnListNode(FileInfo target, ArrayObjectList columns) {
        this.kind = 124;
        this.target = target;
        this.columns = columns;
    }
}
