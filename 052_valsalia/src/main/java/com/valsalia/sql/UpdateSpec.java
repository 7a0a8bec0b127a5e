package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

/**
 * The REINDEX statement node (type 134), written from the parser action that builds it and the
 * connection that runs it: the table and the list of indexes.
 */
class UpdateSpec extends CursorBase {
    protected QualifiedName table;

    protected ObjectList values;

    protected UpdateSpec(QualifiedName table, ObjectList values) {
        type = 134;
        this.table = table;
        this.values = values;
    }
}
