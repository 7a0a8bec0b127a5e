package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 75, DROP INDEX: the index, and IF EXISTS when set.
 */
class DropIndexRequest extends BaseNode {
    protected Object ifExists;
    protected QualifiedName index;

    protected DropIndexRequest() {
        nodeType = 75;
    }
}
