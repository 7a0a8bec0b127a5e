package com.valsalia.sql;

import com.valsalia.global.Hashtable2;
import com.valsalia.sql.common.TableName;

/**
 * ALTER SEQUENCE: the sequence and its option table (SequenceOptions.applyAlter reads it) (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class AlterSequenceStatement extends ClauseBase
{
    protected AlterSequenceStatement(TableName sequence, Hashtable2 options)
    {
        this.sequence = sequence;
        this.options = options;
    }

    TableName sequence;
    Hashtable2 options;
}
