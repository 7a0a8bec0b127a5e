package com.valsalia.sql;

import com.valsalia.global.NameList;
import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 7, SHOW with an option: what is shown and the name pattern.
 */
class ShowOptionRequest extends BaseNode {
    protected Object option;
    protected QualifiedName target;
    protected NameList pattern;

    protected ShowOptionRequest() {
        nodeType = 7;
    }
}
