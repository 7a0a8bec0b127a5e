/*
 * Represents a parsed ALTER SEQUENCE: it keeps the sequence name and its option map, and describe
 * adds its own row before the base command's rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.HashBucketBase;
import com.valsalia.sql.common.TableName;

class AlterSequence extends SqlCommand
{
    protected TableName sequence;
    protected HashBucketBase sequenceOptions;

    /**
     * commandType 9 tags this node as an alter-sequence statement.
     */
    protected AlterSequence( TableName sequence, HashBucketBase sequenceOptions) {
        this.commandType = 9;
        this.sequence = sequence;
        this.sequenceOptions = sequenceOptions;
    }

    @Override
    protected void describe( ObjectArrayList stream)
    {
        // The row holds the statement, the object kind, the sequence name and the inherited
        // detail.
        stream.add(
            new Object[]{ "ALTER SEQUENCE", "TABLE", sequence, detail}
            );
        super.describe( stream);
    }
};
