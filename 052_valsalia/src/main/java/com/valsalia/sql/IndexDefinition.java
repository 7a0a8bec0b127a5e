package com.valsalia.sql;

import com.valsalia.global.ParamMap;
import com.valsalia.sql.common.QualifiedName;

/**
 * Holds a key definition and its value map; type is fixed to 6.
 */
class IndexDefinition extends CursorBase {
    protected QualifiedName keyDefinition;

    protected ParamMap mapping;

    protected IndexDefinition(QualifiedName param, ParamMap value) {
        this.type = 6;
        keyDefinition = param;
        mapping = value;
    }
}
