package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 5, A statement on one table with an optional flag.
 */
class TableOptionRequest extends BaseNode {
    protected Object flag;
    protected QualifiedName table;

    protected TableOptionRequest() {
        nodeType = 5;
    }
}
