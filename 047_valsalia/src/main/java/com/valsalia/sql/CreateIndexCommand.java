package com.valsalia.sql;

import com.valsalia.global.HashBucketBase;
import com.valsalia.sql.common.TableName;

/**
 * A CREATE SEQUENCE as AbstractConnection runs it (type 6): IF NOT EXISTS, the sequence it names
 * and its options, handed to IndexManager.createIndex, as ALTER SEQUENCE (type 9) hands its own.
 */
class CreateIndexCommand extends SqlCommand {
    protected Boolean ifNotExists;
    protected TableName target;
    protected HashBucketBase definition;

    protected CreateIndexCommand(Boolean ifNotExists, TableName target, HashBucketBase definition) {
        commandType = 6;
        this.ifNotExists = ifNotExists;
        this.target = target;
        this.definition = definition;
    }
}
