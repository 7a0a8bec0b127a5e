package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * CREATE [UNIQUE] INDEX [IF NOT EXISTS] (missing from the first commit, written from the parser
 * action that builds it and InternalConnection.checkIndex, which runs it; the connection named it
 * IndexCheckSpec): the table, the index file name, IF NOT EXISTS and UNIQUE (set when given) and
 * the index specs; its type code is 3.
 */
class CreateIndexStatement extends ClauseBase
{
    protected TableName table;
    protected String indexName;
    protected Boolean ifNotExists;
    protected Object unique;
    protected IndexSpec[] specs;

    protected CreateIndexStatement(TableName table, String indexName, Boolean ifNotExists, Object unique,
            IndexSpec[] specs)
    {
        type = 3;
        this.table = table;
        this.indexName = indexName;
        this.ifNotExists = ifNotExists;
        this.unique = unique;
        this.specs = specs;
    }
}
