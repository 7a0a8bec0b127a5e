package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectMap;
import com.valsalia.sql.common.QualifiedName;

class AlterSequence extends StatementNode
{
    protected QualifiedName sequence;
    protected ObjectMap sequenceOptions;

    /**
     * kind 9 tags this node as an alter-sequence statement.
     */
    protected AlterSequence( QualifiedName sequence, ObjectMap sequenceOptions) {
        this.kind = 9;
        this.sequence = sequence;
        this.sequenceOptions = sequenceOptions;
    }

    @Override
    protected void appendSql( ObjectArrayList stream)
    {
        stream.add(
            new Object[]{ "ALTER SEQUENCE", "TABLE", sequence, detail}
            );
        super.appendSql( stream);
    }
};
