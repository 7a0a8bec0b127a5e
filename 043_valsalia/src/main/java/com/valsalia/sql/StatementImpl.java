package com.valsalia.sql;

import com.valsalia.sql.common.TableName;
import com.valsalia.storage.ConnectionConfig;

/**
 * The statement the metadata opens its statement cursors for (ParadoxDatabaseMetaData's
 * createStatementCursor).
 */
public class StatementImpl extends AbstractStatement {

    public StatementImpl(CursorFactory connection, String name, TableName statement, int mode,
            ConnectionConfig context) {
        super(connection, name, statement, mode, context);
    }
}
