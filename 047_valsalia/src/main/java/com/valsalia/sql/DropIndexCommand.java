package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * A DROP SEQUENCE as AbstractConnection runs it (type 22, as CREATE is 6 and ALTER SEQUENCE 9; a
 * DROP INDEX is an ALTER, type 20): its option and the sequence it names, handed to
 * IndexManager.dropIndex.
 */
class DropIndexCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;

    protected DropIndexCommand(Boolean option, TableName target) {
        commandType = 22;
        this.option = option;
        this.target = target;
    }
}
