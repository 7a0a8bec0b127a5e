package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 73, A statement on one table with an optional flag.
 */
class TableCommandRequest extends BaseNode {
    protected Object flag;
    protected QualifiedName table;

    protected TableCommandRequest() {
        nodeType = 73;
    }
}
