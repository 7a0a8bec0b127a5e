package com.valsalia.sql;

import com.valsalia.sql.common.TableName;
import com.valsalia.storage.ConnectionConfig;

/**
 * A statement of a connection on one table, whose cursors share its hold on the table; its owner
 * is the connection's metadata. Statements are run by the SQL engine, which is in no file of this
 * release.
 */
public abstract class AbstractStatement extends TableShare {

    protected AbstractStatement(CursorFactory connection, String name, TableName statement, int mode,
            ConnectionConfig context) {
        super(connection, name, statement, mode, context);
    }

    public BaseMetaData getOwner() {
        return connection.getOwner();
    }
}
