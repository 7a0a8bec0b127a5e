package com.valsalia.sql;

import java.io.InputStream;

import com.valsalia.sql.common.TableName;

/**
 * A CREATE of a table from a stream as AbstractConnection runs it (type 10): its option, the table
 * it names and the stream, handed to createObject. Written from AbstractConnection.
 */
class CreateFromCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;
    protected InputStream source;

    protected CreateFromCommand(Boolean option, TableName target, InputStream source) {
        commandType = 10;
        this.option = option;
        this.target = target;
        this.source = source;
    }
}
