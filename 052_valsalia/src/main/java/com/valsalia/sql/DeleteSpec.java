package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * The DROP TABLE statement node (type 66), written from the parser action that builds it and the
 * connection that runs it: the table, and the IF EXISTS flag, set when it is not null.
 */
class DeleteSpec extends CursorBase {
    protected QualifiedName table;

    protected Boolean ifExists;

    protected DeleteSpec(QualifiedName table, Boolean ifExists) {
        type = 66;
        this.table = table;
        this.ifExists = ifExists;
    }
}
