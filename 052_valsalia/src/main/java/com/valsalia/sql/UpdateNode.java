package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

/**
 * The UPDATE statement node (type 63), written from the parser action that builds it (it named
 * it AssignItem) and the connection that prepares it: the table, the column assignments and the
 * WHERE condition, or null.
 */
class UpdateNode extends CursorBase {
    protected QualifiedName table;

    protected ObjectList assignments;

    protected Object where;

    protected UpdateNode(QualifiedName table, ObjectList assignments, Object where) {
        type = 63;
        this.table = table;
        this.assignments = assignments;
        this.where = where;
    }
}
