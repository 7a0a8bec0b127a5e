package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 3, CREATE INDEX: the table, the index name and columns, and the SPATIAL and UNIQUE flags when set.
 */
class CreateIndexRequest extends BaseNode {
    protected Object spatial;
    protected QualifiedName table;
    protected String indexName;
    protected Object unique;
    protected IndexDef[] columns;

    protected CreateIndexRequest() {
        nodeType = 3;
    }
}
