package com.valsalia.sql;

import com.valsalia.global.Hashtable2;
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
    protected Hashtable2 target;

    protected ColumnOnlyCommand(Boolean ifExists, QualifiedName table, Hashtable2 target)
    {
        type = 7;
        this.ifExists = ifExists;
        this.table = table;
        this.target = target;
    }
}
