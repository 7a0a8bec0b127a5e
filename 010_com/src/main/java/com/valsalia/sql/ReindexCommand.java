package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/** REINDEX: rebuilds the named index files of TABLE, or all of them when INDEXES is null (type 117). */
class ReindexCommand extends SqlStatement {
    protected final StatementInfo table;
    protected final ObjectArrayList indexes;

    protected ReindexCommand(StatementInfo table, ObjectArrayList indexes) {
        this.type = 117;
        this.table = table;
        this.indexes = indexes;
    }

    @Override
    protected Object getTarget() {
        return table;
    }
}
