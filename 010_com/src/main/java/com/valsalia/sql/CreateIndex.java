/*
 * Records a CREATE INDEX statement and emits its tokens: the base tokens, then an INDEX_FILE token
 * if an index file is set, then one INDEX token per column, each tagged with the statement
 * position.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.StatementInfo;

class CreateIndex extends ObjectBase {
    protected Boolean unique;
    protected String indexFile;
    protected Object indexRef;
    protected ObjectArrayList columnsList;

    protected CreateIndex(Boolean unique, StatementInfo si, String indexFile,
                          Object indexRef, ObjectArrayList indexColumns) {
        super(5, si);
        this.unique = unique;
        this.indexFile = indexFile;
        this.indexRef = indexRef;
        this.columnsList = indexColumns;
    }

    protected void emitTo(ObjectArrayList sqlTokens) {
        super.emitTo(sqlTokens);
        if (this.indexFile != null)
            sqlTokens.add(new Object[] {"CREATE INDEX", "INDEX_FILE",
                          this.indexFile, this.position});
        // columnsList must not be null, since its size is read without a check; an empty list adds
        // no INDEX tokens.
        for (int i = 0; i < this.columnsList.getSize(); i++) {
            sqlTokens.add(new Object[] {"CREATE INDEX", "INDEX", this.columnsList.getElement(i), this.position});
        }
    }
}
