package com.valsalia.sql;

import com.valsalia.global.OptionMap;
import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 115, ALTER TABLE with its changes.
 */
class AlterTableRequest extends BaseNode {
    protected QualifiedName table;
    protected OptionMap changes;

    protected AlterTableRequest() {
        nodeType = 115;
    }
}
