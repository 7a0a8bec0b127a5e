package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.sql.common.QualifiedName;

/**
 * CREATE SEQUENCE, type 7 (missing from the first commit, written from the connection, which
 * hands it to ColumnMetaLoader.executeWithTarget, and the parser action that builds it): the flag
 * parsed before the name (IF NOT EXISTS), the sequence, and its option table, which
 * SequenceOptions.fromOptions reads.
 */
class ColumnOnlyCommand extends ClauseBase
{
    protected Boolean ifExists;
    protected QualifiedName table;
    protected IntHashTable target;

    protected ColumnOnlyCommand(Boolean ifExists, QualifiedName table, IntHashTable target)
    {
        type = 7;
        this.ifExists = ifExists;
        this.table = table;
        this.target = target;
    }
}
