package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * The CREATE INDEX statement node (type 3), written from the parser action that builds it and
 * the connection that runs it: the table, the index name, the UNIQUE flag, the option that lets
 * an existing index stand, and the index columns. A flag is set when it is not null.
 */
class OptionSpec extends CursorBase {
    protected QualifiedName table;

    protected String indexName;

    protected Boolean unique;

    protected Object ifNotExists;

    protected IndexColumn[] columns;

    protected OptionSpec(QualifiedName table, String indexName, Boolean unique, Object ifNotExists,
            IndexColumn[] columns) {
        type = 3;
        this.table = table;
        this.indexName = indexName;
        this.unique = unique;
        this.ifNotExists = ifNotExists;
        this.columns = columns;
    }
}
