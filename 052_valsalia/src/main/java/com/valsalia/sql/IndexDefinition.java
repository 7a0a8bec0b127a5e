package com.valsalia.sql;

import com.valsalia.global.ValueMap;
import com.valsalia.sql.common.QualifiedName;

/**
 * Holds a key definition and its value map; kind is fixed to 6.
 */
class IndexDefinition extends CursorBase {
    protected QualifiedName keyDefinition;

    protected ValueMap mapping;

    protected IndexDefinition(QualifiedName param, ValueMap value) {
        this.type = 6;
        keyDefinition = param;
        mapping = value;
    }
}
