package com.valsalia.sql;

import com.valsalia.global.ParamMap;
import com.valsalia.sql.common.QualifiedName;

/**
 * The ALTER TABLE statement node (type 107), written from the parser actions that build it and
 * the connection that runs it: the table and the changes, keyed by their option symbol.
 */
class AlterSpec extends CursorBase {
    protected QualifiedName table;

    protected ParamMap options;

    protected AlterSpec(QualifiedName table, ParamMap options) {
        type = 107;
        this.table = table;
        this.options = options;
    }
}
