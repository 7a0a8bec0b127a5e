package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * The statement node (type 68), written from the parser action that builds it and the
 * connection that runs it: the table, and the IF EXISTS flag, set when it is not null.
 */
class TableCommand extends CursorBase {
    protected QualifiedName table;

    protected Boolean ifExists;

    protected TableCommand(QualifiedName table, Boolean ifExists) {
        type = 68;
        this.table = table;
        this.ifExists = ifExists;
    }
}
