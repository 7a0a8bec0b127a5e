/*
 * Collects the rows for dropping an index. The rows from ObjectBase.emitTo come first, then one
 * row for the index file when one is set, then one row per entry of indexColumns; each row is
 * tagged with the inherited position.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.StatementInfo;

class DropIndex extends ObjectBase {
    protected String indexFile;
    protected ObjectArrayList indexColumns;
    protected Boolean unique;

    protected DropIndex(Boolean unique, StatementInfo s, String indexFile, ObjectArrayList indexColumns) {
        super(20, s);
        this.unique = unique;
        this.indexFile = indexFile;
        this.indexColumns = indexColumns;
    }

    @Override
    protected void emitTo(ObjectArrayList list) {
        super.emitTo(list);
        if (null != indexFile) {
            list.add(new Object[]{"DROP INDEX", "INDEX_FILE", indexFile, position});
        }
        for (int i = 0; i < indexColumns.size(); ++i) {
            list.add(new Object[]{"DROP INDEX", "INDEX", indexColumns.elementAt(i),
                    position});
        }
    }
}
