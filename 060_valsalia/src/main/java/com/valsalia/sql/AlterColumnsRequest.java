package com.valsalia.sql;

import com.valsalia.global.RecordList;
import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 142, ALTER TABLE on columns: the table and the column definitions.
 */
class AlterColumnsRequest extends BaseNode {
    protected QualifiedName table;
    protected RecordList columns;

    protected AlterColumnsRequest() {
        nodeType = 142;
    }
}
